/*
 * Requests the update list for one showcase offer through the shared BaseOffersEvent flow and, on
 * a non-error outcome, attaches the updates as a JSON list.
 */
package com.ixnebex.mobilewallet.service.events.offers;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;
import ru.telvilor.innovation.tsm.backend.api.model.service.offer.ServiceOfferUpdatesRequest;

public class OfferUpdatesEvent extends BaseOffersEvent {

    public static final String PUT_URL = "/wallet-admin/api/wallet/service/offer/update/list";

    public OfferUpdatesEvent(String showcaseOfferDescriptor) {
        ServiceOfferUpdatesRequest request = new ServiceOfferUpdatesRequest();
        ShowcaseOfferId id = new ShowcaseOfferId(showcaseOfferDescriptor);
        request.setShowcaseOfferId(id);

        // Starting code, reported until the base checks accept a server code.
        mCode = ClientStatusCode.OFFER_UPDATES_LIST;

        setData(GsonInstance.getGson().toJson(request).getBytes());
    }

    @Override
    public ServerResponse execute() throws Exception {
        // Assigned before super.execute(), because the base sendRequest() posts to POST_URL.
        POST_URL = getUrl(PUT_URL);
        ServerResponse response = super.execute();
        // Updates go under "extra_updates" only when mCode.isError() is false after the base
        // checks.
        if (response != null && !mCode.isError()) {
            response.addParam("extra_updates", formatElementsFromResponse(response));
        }
        return response;
    }
    
    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.OFFER_ARCHIVE_RESULT;
    }
}
