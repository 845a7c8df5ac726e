/*
 * Starts a transfer from a saved card: the UID, last PAN digits and CVV identify the card, and
 * amount, currency and service reference describe the transfer. execute posts to the requestByUid
 * endpoint through sendRequest, whose accepted reply codes are read back through getResponseCode.
 * The parsed reply exposes errorMessage and transferId, like P2PTranserByPhoneEvent, under the
 * same P2P_TRANSFER_RESULT id.
 */
package com.ixnebex.mobilewallet.service.events.p2p;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleResponse;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.math.BigDecimal;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pTransferRequestResponse;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pTransferUidRequest;

public class RequestP2PTransferByUIDEvent extends AbstractP2PEvent {

	private static final String PUT_URL = "/wallet-admin/api/wallet/p2p/requestByUid";

	public RequestP2PTransferByUIDEvent(String serviceReference,String UID, String lastPANDigits,String CVV, String amount,String currency){

		TsmP2pTransferUidRequest request = new TsmP2pTransferUidRequest();
		request.setPanLastFour(lastPANDigits);
		request.setCvv(CVV);
		request.setToServiceReference(serviceReference);
		request.setCardUid(UID);
		// A non-decimal amount throws NumberFormatException here, before setData runs.
		request.setAmount(new BigDecimal(amount));
		request.setCurrency(currency);
		setData(GsonInstance.getGson().toJson(request).getBytes());
	}
	
	@Override
	public ServerResponse execute() throws Exception {
		// POST_URL must be set before sendRequest, which builds the request from it.
		POST_URL = getUrl(PUT_URL);
		return sendRequest();
	}

	@Override
	public ServiceResultId getResultCode() {
		return ServiceResultId.P2P_TRANSFER_RESULT;
	}

	@Override
	protected BinaryProtocolMessage createFormattedResponse(SimpleResponse response) {
		// An empty body makes Gson return null, which skips the params.
		TsmP2pTransferRequestResponse clientResponse = GsonInstance.getGson().fromJson(new String(response.getBody()), TsmP2pTransferRequestResponse.class);

		if (clientResponse != null) {

			clientResponse.addParam("errorMessage", clientResponse.getErrorMessage());
			// If the transfer id object is null, String.valueOf stores the text "null".
			clientResponse.addParam("transferId", String.valueOf(clientResponse.getTransferId()));
		}

		return clientResponse;
	}
}
