/*
 * Confirms a transaction for a showcase offer in the background. It posts an OfferOperationRequest
 * with CONFIRM_TRANSACTION, the offer and service ids and no update id to the offer operation
 * endpoint, and AbstractBackgroundEvent does the sending.
 */
package com.ixnebex.mobilewallet.service.events;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;
import ru.telvilor.innovation.tsm.backend.api.model.service.offer.OfferOperation;
import ru.telvilor.innovation.tsm.backend.api.model.service.offer.OfferOperationRequest;

public class TransactionNotificationEvent extends AbstractBackgroundEvent {

    private static final String PUT_URL = "/wallet-admin/api/wallet/offer/operation";

    public TransactionNotificationEvent(String offerId, long serviceId) {

        OfferOperationRequest request = new OfferOperationRequest();

        ShowcaseOfferId showcaseOfferId = new ShowcaseOfferId();
        showcaseOfferId.setOfferId(offerId);
        showcaseOfferId.setUpdateId(null);
        showcaseOfferId.setServiceId(serviceId);

        request.setOfferOperation(OfferOperation.CONFIRM_TRANSACTION);
        request.setShowcaseOfferId(showcaseOfferId);

        // The same request is serialized twice: once as the event body and once as a string that
        // init receives with the path.
        setData(GsonInstance.getGson().toJson(request).getBytes());

        String json = GsonInstance.getGson().toJson(request);
        init(PUT_URL, json);
    }

    @Override
    public ServerResponse execute() throws Exception {
        // The full URL is resolved before the inherited execute sends.
        POST_URL = getUrl(PUT_URL);
        ServerResponse resp = super.execute();
        return resp;
    }
}
