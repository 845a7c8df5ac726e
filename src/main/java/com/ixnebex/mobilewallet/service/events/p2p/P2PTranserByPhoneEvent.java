/*
 * Starts a transfer funded from a phone number. The constructor serializes msisdn, amount,
 * currency and target service reference, and execute posts them to the request endpoint. The
 * reply's error message and transfer id are exposed as string params. Results are reported under
 * P2P_TRANSFER_RESULT, the same id RequestP2PTransferByUIDEvent uses.
 */
package com.ixnebex.mobilewallet.service.events.p2p;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleResponse;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.math.BigDecimal;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pTransferFromPhoneRequest;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pTransferRequestResponse;

public class P2PTranserByPhoneEvent extends AbstractP2PEvent {
	
	private static final String PUT_URL = "/wallet-admin/api/wallet/p2p/request";

	public P2PTranserByPhoneEvent(String serviceReference, String msisdn, String amount, String currency) {
		TsmP2pTransferFromPhoneRequest request = new TsmP2pTransferFromPhoneRequest();
		// amount must be decimal text, such as "99.5"; anything else throws NumberFormatException
		// from the constructor.
		request.setAmount(new BigDecimal(amount));
		request.setCurrency(currency);
		request.setMsisdn(msisdn);
		request.setToServiceReference(serviceReference);

		setData(GsonInstance.getGson().toJson(request).getBytes());
	}
	
	@Override
	public ServerResponse execute() throws Exception {
		POST_URL = getUrl(PUT_URL);
		return sendRequest();
	}

	@Override
	public ServiceResultId getResultCode() {
		return ServiceResultId.P2P_TRANSFER_RESULT;
	}

	@Override
	protected BinaryProtocolMessage createFormattedResponse(SimpleResponse response) {
		// The body is decoded with the default charset, and an empty body makes Gson return null,
		// which skips the params below.
		TsmP2pTransferRequestResponse clientResponse = GsonInstance.getGson().fromJson(new String(response.getBody()),
				TsmP2pTransferRequestResponse.class);

		if (clientResponse != null) {

			clientResponse.addParam("errorMessage", clientResponse.getErrorMessage());
			// String.valueOf keeps the transfer id as text; a null id object becomes "null".
			clientResponse.addParam("transferId", String.valueOf(clientResponse.getTransferId()));
		}

		return clientResponse;
	}
}
