/*
 * Saves card details (the PAN value, expiry month and year) on the backend through
 * AbstractP2PEvent.sendRequest. The card UID from the reply is exposed to the caller under the
 * cardDetailsUID param.
 */
package com.ixnebex.mobilewallet.service.events.p2p;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleResponse;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pSaveRequest;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pSaveResponse;

public class P2PSaveDetailsEvent extends AbstractP2PEvent {
	private static final String PUT_URL = "/wallet-admin/api/wallet/p2p/save";
	
	public P2PSaveDetailsEvent(String PAN, String expiryMonth, String expiryYear) {
		TsmP2pSaveRequest tsmP2pSaveRequest = new TsmP2pSaveRequest();
		
		tsmP2pSaveRequest.setExpMonth(expiryMonth);
		// The year is sent exactly as given, unlike the card-transfer constructor in
		// AbstractP2PEvent, which reduces it with % 100.
		tsmP2pSaveRequest.setExpYear(expiryYear);
		// The PAN argument goes into the fromPanFragment field unchanged.
		tsmP2pSaveRequest.setFromPanFragment(PAN);
		
		setData(GsonInstance.getGson().toJson(tsmP2pSaveRequest).getBytes());
	}

	@Override
	public ServiceResultId getResultCode() {
		return ServiceResultId.P2P_SAVE_DETAILS;
	}

	@Override
	protected BinaryProtocolMessage createFormattedResponse(SimpleResponse response) {
		// When Gson yields null for an empty body, no param is added and null is returned as is.
		TsmP2pSaveResponse clientResponse = GsonInstance.getGson().fromJson(new String(response.getBody()), TsmP2pSaveResponse.class);
		
		if (clientResponse != null) {
			clientResponse.addParam("cardDetailsUID", clientResponse.getCardUid());
		}
		return clientResponse;
	}

	@Override
	public ServerResponse execute() throws Exception {
		// Assigns the inherited POST_URL before sendRequest reads it.
		POST_URL = getUrl(PUT_URL);

		return sendRequest();
	}
}
