/*
 * Asks the server to start terminating a product, given a service reference and a secret answer
 * serialized into a ServiceTerminateRequest. After sending, execute sorts the reply by response
 * type and code. OK keeps TERMINATE_PRODUCT as the response code. A temporarily blocked or
 * disabled wallet, or an invalid secret, replaces it with that server code, and any other reply
 * throws IOException. getResponseCode therefore reflects the last reply checked.
 */
package com.ixnebex.mobilewallet.service.events;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.PersonalDataContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.service.terminate.ServiceTerminateRequest;

public class TerminateProductEvent extends Event {

	private ContentResponseCode mCode = ClientStatusCode.TERMINATE_PRODUCT;

	private static final String PUT_URL = "/wallet-admin/api/wallet/terminate/start";

	public TerminateProductEvent(String serviceReference, String keyWord) {
		ServiceTerminateRequest request = new ServiceTerminateRequest();
		request.setServiceReference(serviceReference);
		request.setSecretAnswer(keyWord);

		setData(GsonInstance.getGson().toJson(request).getBytes());

		Map<String, String> params = new HashMap<String, String>();
		// Only the service reference goes into params; the secret answer is only in the request
		// body.
		params.put("serviceReference", serviceReference);

		setParams(params);
	}

	@Override
	public ContentResponseCode getResponseCode() {
		return mCode;
	}

	@Override
	public ServerResponse execute() throws Exception {
		POST_URL = getUrl(PUT_URL);
		ServerResponse resp = sendRequest();
		// A failed check throws here, so the response is returned only for accepted replies.
		checkResponse(resp);
		return resp;
	}

	private void checkResponse(ServerResponse resp) throws IOException {

		TSMContentResponseType type = TSMContentResponseType.find(resp.getResponseType());
		// Switching on a null type would throw NullPointerException before the default branch is
		// reached.
		switch (type) {
		case PERSONAL_DATA:
			checkPersonalData(PersonalDataContentResponseCode.find(resp.getResponseCode()));
			break;
		case COMMON:
			checkCommon(CommonContentResponseCode.find(resp.getResponseCode()));
			break;
		default:
			throw new IOException("unknown answer type: " + type);
		}
	}

	private void checkCommon(CommonContentResponseCode code) throws IOException {
		switch (code) {
		case OK:
			// OK leaves mCode as TERMINATE_PRODUCT.
			break;
		case WALLET_TEMPORARY_BLOCKED:
			mCode = code;
			break;
		case WALLET_DISABLED:
			mCode = code;
			break;
		// Any other common code, such as PROCESS_FINISHED, ends the event with an IOException.
		default:
			throw new IOException("unknown answer code: " + code);
		}
	}

	private void checkPersonalData(PersonalDataContentResponseCode code) throws IOException {
		switch (code) {
		// An invalid secret is a normal outcome reported through mCode, not an exception.
		case SECRET_INVALID:
			mCode = code;
			break;
		default:
			throw new IOException("unknown answer code: " + code);
		}
	}
	@Override
	public ServiceResultId getResultCode() {
		return ServiceResultId.PRODUCT_TERMINATION_RESULT;
	}

}
