/*
 * Requests the fee for a phone-funded transfer to a service reference by posting amount, currency
 * and reference, with no msisdn, to the fee endpoint. The reply is parsed into a
 * TsmP2pTransferFeeResponse, and its fields are copied into named string params for the caller.
 */
package com.ixnebex.mobilewallet.service.events.p2p;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleResponse;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.math.BigDecimal;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pTransferFeeResponse;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pTransferFromPhoneRequest;

public class P2PPhoneComissionEvent extends AbstractP2PEvent {

	/**
	 * Same path as RequestP2PCommissionEvent; only the request body type differs.
	 */
	private static final String PUT_URL = "/wallet-admin/api/wallet/p2p/fee/get";

	/**
	 * amount must be decimal text that BigDecimal accepts, such as "150.00"; otherwise
	 * NumberFormatException is thrown before any data is set.
	 */
	public P2PPhoneComissionEvent(String serviceReference, String amount, String currency) {
		TsmP2pTransferFromPhoneRequest request = new TsmP2pTransferFromPhoneRequest();
		request.setAmount(new BigDecimal(amount));
		request.setCurrency(currency);
		request.setToServiceReference(serviceReference);
		setData(GsonInstance.getGson().toJson(request).getBytes());
	}

	@Override
	public ServerResponse execute() throws Exception {
		// POST_URL must be assigned first, because sendRequest reads it when building the request.
		POST_URL = getUrl(PUT_URL);
		return sendRequest();
	}

	@Override
	public ServiceResultId getResultCode() {
		return ServiceResultId.P2P_COMISSION_RESULT;
	}

	@Override
	protected BinaryProtocolMessage createFormattedResponse(SimpleResponse response) {
		// Gson returns null for an empty body, hence the null check below; the body bytes are
		// decoded with the platform default charset.
		TsmP2pTransferFeeResponse clientResponse = GsonInstance.getGson().fromJson(new String(response.getBody()), TsmP2pTransferFeeResponse.class);

		if (clientResponse != null) {
			clientResponse.addParam("currency", clientResponse.getFeeCurrency());
			// If getFee returns a null object, String.valueOf turns it into the text "null", so
			// the param is present rather than absent.
			clientResponse.addParam("fee", String.valueOf(clientResponse.getFee()));
			clientResponse.addParam("maxAmount", String.valueOf(clientResponse.getMaxAmount()));
			clientResponse.addParam("minAmount", String.valueOf(clientResponse.getMinAmount()));
			clientResponse.addParam("errorMessage", clientResponse.getErrorMessage());
		}

		return clientResponse;
	}
}
