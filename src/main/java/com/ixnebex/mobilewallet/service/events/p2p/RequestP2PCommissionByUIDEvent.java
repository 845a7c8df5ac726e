/*
 * Requests the fee for a transfer from a saved card, identified by its UID plus the last PAN
 * digits and CVV rather than full card data. The body goes to the getByUid fee endpoint. The reply
 * is parsed as a TsmP2pTransferFeeResponse and exposed under the same param names as the other fee
 * events, so callers read fee, currency, limits and error message the same way.
 */
package com.ixnebex.mobilewallet.service.events.p2p;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleResponse;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.math.BigDecimal;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pTransferFeeResponse;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pTransferUidRequest;

public class RequestP2PCommissionByUIDEvent extends AbstractP2PEvent {

	private static final String PUT_URL = "/wallet-admin/api/wallet/p2p/fee/getByUid";

	public RequestP2PCommissionByUIDEvent(String serviceReference,String UID, String lastDigits,String CVV, String amount,String currency){
		TsmP2pTransferUidRequest request = new TsmP2pTransferUidRequest();

		// The lastDigits string is stored as given, with no check on its length or content.
		request.setPanLastFour(lastDigits);
		request.setCvv(CVV);
		request.setToServiceReference(serviceReference);
		request.setCardUid(UID);
		// Throws NumberFormatException if amount is not decimal text, before setData runs.
		request.setAmount(new BigDecimal(amount));
		request.setCurrency(currency);
		setData(GsonInstance.getGson().toJson(request).getBytes());
	}
	
	@Override
	public ServerResponse execute() throws Exception {
		// POST_URL must hold the resolved URL before sendRequest uses it.
		POST_URL = getUrl(PUT_URL);
		return sendRequest();
	}

	@Override
	public ServiceResultId getResultCode() {
		// This result id differs from the one used by the full-card and phone fee events, so
		// listeners can tell a UID-based quote apart.
		return ServiceResultId.P2P_COMISSION_BY_UID_RESULT;
	}

	@Override
	protected BinaryProtocolMessage createFormattedResponse(SimpleResponse response) {
		// An empty body gives null from Gson, in which case no params are added.
		TsmP2pTransferFeeResponse clientResponse = GsonInstance.getGson().fromJson(new String(response.getBody()), TsmP2pTransferFeeResponse.class);

		if (clientResponse != null) {
			clientResponse.addParam("currency", clientResponse.getFeeCurrency());
			clientResponse.addParam("fee", String.valueOf(clientResponse.getFee()));
			clientResponse.addParam("maxAmount", String.valueOf(clientResponse.getMaxAmount()));
			clientResponse.addParam("minAmount", String.valueOf(clientResponse.getMinAmount()));
			clientResponse.addParam("errorMessage", clientResponse.getErrorMessage());
		}

		return clientResponse;
	}
}
