/*
 * Asks the server which updates are available for a transport ticket, sending the card's Mifare
 * UID, the current ticket image, the offer id and idtt. The constructor turns a
 * GetAvailableUpdatesRequest into the JSON body and adds the offer descriptor as a request
 * parameter. execute resolves the address, sends the request and then sorts the reply by its type.
 * PLASTIC_UPDATE codes become mCode as they are, a COMMON OK becomes mCode, and any other type or
 * common code throws IOException.
 */
package com.ixnebex.mobilewallet.service.events.topup;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;
import ru.telvilor.innovation.tsm.backend.api.model.plastic.GetAvailableUpdatesRequest;
import ru.telvilor.innovation.tsm.backend.api.model.plastic.PlasticUpdateResponseCode;

public class TransportTicketUpdatesEvent extends Event {

    private static final String PUT_URL = "/wallet-admin/api/wallet/plastic_update/get_available_updates";

    /**
     * Keeps its client-side default until a reply passes checking, so it still holds this value if
     * execute was never run or threw.
     */
    private ContentResponseCode mCode = ClientStatusCode.TRANSPORT_TICKET_UPDATES;

    public TransportTicketUpdatesEvent(String mifareUid, String image, String entityId, String idtt) {
        ShowcaseOfferId offerId = new ShowcaseOfferId(entityId);
        GetAvailableUpdatesRequest getTicketRequest = new GetAvailableUpdatesRequest();
        getTicketRequest.setOfferId(offerId);
        getTicketRequest.setMifareUid(mifareUid);
        getTicketRequest.setTicketImage(image);
        getTicketRequest.setIdtt(idtt);
        // The entity id travels twice: inside the JSON body as the offer id, and below as the
        // showcaseOfferDescriptor parameter.
        setData(GsonInstance.getGson().toJson(getTicketRequest).getBytes());

        Map<String, String> params = new HashMap<String, String>();
        params.put("showcaseOfferDescriptor", entityId);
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
        checkClientResponse(resp);
        return resp;
    }

    private void checkClientResponse(ServerResponse resp) throws IOException {

        TSMContentResponseType responseType = TSMContentResponseType.find(resp.getResponseType());

        switch (responseType) {

            case COMMON:
                CommonContentResponseCode commonResponseCode =
                        CommonContentResponseCode.find(resp.getResponseCode());
                checkCommon(commonResponseCode);
                break;

            case PLASTIC_UPDATE:
                // Stored without checking, so a failure code here returns normally; callers must
                // inspect getResponseCode.
                mCode = PlasticUpdateResponseCode.find(resp.getResponseCode());

                break;
            default:
                // The type is looked up again from its integer value only to build the message.
                throw new IOException("not valid response type: "
                        + TSMContentResponseType.find(resp.getResponseType().intValue()).toString());

        }

    }

    private void checkCommon(CommonContentResponseCode responseCode) throws IOException {
        switch (responseCode) {

            case OK:
                // Storing OK replaces the client default, which lets callers tell a checked
                // success from an event that was never checked.
                mCode = responseCode;
                break;

            default:
                throw new IOException("wrong common code: "
                        + responseCode.toString());

        }

    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.TRANSPORT_TICKET_UPDATES_RESULT;
    }

}
