/*
 * Uploads a list of secure element descriptions and the session id to the seInfo endpoint as a
 * REQUEST_SECURE_ELEMENT_INFO verification event. execute posts first and then runs the inherited
 * verification step, whose result is discarded. The returned response is the upload's.
 * getResultCode reports NO_RESULT.
 */
package com.ixnebex.mobilewallet.service.events;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.SecureElementContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.core.SecureElementInfo;
import ru.telvilor.innovation.tsm.backend.api.model.service.issue.SecureElementInfoRequest;

public class SecureElementInfoEvent extends VerificationEvent {

	private static final String PUT_URL = "/wallet-admin/api/wallet/service/seInfo";


	public SecureElementInfoEvent(String requestId, String sessionId, List<SecureElementInfo> seInfo) {
		super(SecureElementContentResponseCode.REQUEST_SECURE_ELEMENT_INFO, requestId, sessionId);

		SecureElementInfoRequest req = new SecureElementInfoRequest();
		req.setSecureElementInfos(seInfo);
		req.setSessionId(sessionId);
		setData(GsonInstance.getGson().toJson(req).getBytes());
	}

	@Override
	public ContentResponseCode getResponseCode() {
		return SecureElementContentResponseCode.REQUEST_SECURE_ELEMENT_INFO;
	}
	
	@Override
	public ServerResponse execute() throws Exception {
		// Must precede sendRequest, which reads POST_URL.
		POST_URL = getUrl(PUT_URL);

		ServerResponse resp = sendRequest();
		// Runs after the upload; if it throws, the upload's response is not returned.
		super.execute();
		
		return resp;
	}

	@Override
	public ServiceResultId getResultCode() {
		return ServiceResultId.NO_RESULT;
	}
}
