/*
 * Answers a service-info request from local WalletService data, without a network call. The
 * constructor fills the parameter map with the product id and the save flag. execute reads either
 * the offline balance or the card image, chosen by the operation key. It adds the result to the
 * parameters under that same key and wraps everything in a ClientResponse inside a ServerResponse.
 * The response code starts as INTERNAL_SERVICE_INFO and only changes once execute has run.
 */
package com.ixnebex.mobilewallet.service.events.cardinfo;

import com.ixnebex.mobilewallet.connectivity.AbstractConnector;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleRequest;
import com.ixnebex.mobilewallet.connectivity.SimpleResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;

import java.util.HashMap;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationInfoContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

public class InternalServiceInfoEvent extends Event {
	/**
	 * After execute this is SERVICE_INFO if a value was found, otherwise
	 * SERVICE_TEMPORARY_UNAVAILABLE.
	 */
	private ContentResponseCode mCode = ClientStatusCode.INTERNAL_SERVICE_INFO;
	private WalletService mService = null;
	private ProductInfoType mProduct = null;
	private String mOperationKey = null;
	
	/**
	 * product must not be null, because its id is read here to build the parameters.
	 */
	public InternalServiceInfoEvent(final WalletService service, final ProductInfoType product, final String operationKey, final boolean isNeedSave) {
		final Map<String, String> params = new HashMap<>();
		params.put("product_id", Integer.toString(product.getProductId()));
		params.put("extra_need_update_product", String.valueOf(isNeedSave));
		setParams(params);
		
		this.mService = service;
		this.mProduct = product;
		this.mOperationKey = operationKey;
	}

	@Override
	public ContentResponseCode getResponseCode() {
		return this.mCode;
	}

	@Override
	public ServerResponse execute() throws Exception {
		String info = null;
		// A string switch throws NullPointerException when the key is null. An unrecognised key
		// leaves info null, which reports the service as temporarily unavailable.
		switch (this.mOperationKey) {
		case "currentBalance":
			// For example, with key "currentBalance" and product id 7, info is the offline balance
			// of product 7.
			info = this.mService.getOfflineBalance(this.mProduct.getProductId());
			break;
		case "cardImage":
			info = this.mService.getCardImage(this.mProduct);
			break;
		default: break;
		}
		
		if (info != null) {
			this.mCode = ApplicationInfoContentResponseCode.SERVICE_INFO;
			// The value is stored under the operation key itself. For example, the map becomes
			// product_id=7, extra_need_update_product=false, currentBalance=<info>.
			final Map<String, String> params = super.getParams();
			params.put(mOperationKey, info);
			super.setParams(params);
		} else {
			this.mCode = ServiceResponseCode.SERVICE_TEMPORARY_UNAVAILABLE;
		}
		
		// The response carries whichever code was chosen above, with the full parameter map either
		// way.
		final ClientResponse clientResponse = new ClientResponse(mCode, super.getParams());
		
		final ServerResponse resp = new ServerResponse(clientResponse);
		
		return resp;
	}
	
	/**
	 * Returns a fixed status-200 response with an empty ServerResponse, without using the
	 * connector or the request.
	 */
	@Override
	protected SimpleResponse getResponse(final AbstractConnector connector, final SimpleRequest request) throws Exception {
		return new SimpleResponse(200, null, new ServerResponse(null));
	}

	/**
	 * The result id is constant and does not depend on what execute found.
	 */
	@Override
	public ServiceResultId getResultCode() {
		return ServiceResultId.SERVICE_INFO_RESULT;
	}
}
