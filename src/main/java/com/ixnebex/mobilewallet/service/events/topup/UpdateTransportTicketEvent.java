/*
 * Buys a concrete transport ticket for a Mifare card. The constructor packs the payment info with
 * commission, the UID, offer id, current ticket image, series and idtt into a
 * GetNewTicketImageRequest body, and sends the UID and offer descriptor as request parameters.
 * execute resolves the address, sends the request and checks the reply. A COMMON reply must be OK
 * or IOException is thrown, a PLASTIC_UPDATE reply's code is stored whatever it is, and any other
 * type throws. Unlike the other plastic-update events here, a COMMON OK does not replace the
 * initial status code.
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
import ru.telvilor.innovation.tsm.backend.api.model.plastic.GetNewTicketImageRequest;
import ru.telvilor.innovation.tsm.backend.api.model.plastic.PlasticUpdateResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.service.issue.PaymentInfoWithCommission;

public class UpdateTransportTicketEvent extends Event {

    private static final String PUT_URL = "/wallet-admin/api/wallet/plastic_update/buy_concrete_ticket";

    /**
     * A PLASTIC_UPDATE reply replaces this with its code. A COMMON OK leaves the client status code
     * in place.
     */
    private ContentResponseCode mCode = ClientStatusCode.UPDATE_TRANSPORT_TICKET;

    public UpdateTransportTicketEvent(String mifareUid, String image, String seria, String entityId,
                                      PaymentInfoWithCommission paymentInfoWithCommission, String idtt) {

        GetNewTicketImageRequest request = new GetNewTicketImageRequest();

        ShowcaseOfferId offerId = new ShowcaseOfferId(entityId);

        request.setPaymentInfo(paymentInfoWithCommission);
        request.setMifareUid(mifareUid);
        request.setOfferId(offerId);
        request.setTicketImage(image);
        request.setTicketSeries(seria);
        request.setIdtt(idtt);
        setData(GsonInstance.getGson().toJson(request).getBytes());

        Map<String, String> params = new HashMap<String, String>();
        // Besides the body, the UID and the offer descriptor also go out as request parameters.
        params.put("mifare_uid", mifareUid);
        params.put("showcaseOfferDescriptor", entityId);
        setParams(params);
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception {
        // The address is resolved when the event runs, not when it is built.
        POST_URL = getUrl(PUT_URL);
        ServerResponse resp = sendRequest();
        // If checking throws, the response is not returned and mCode keeps its previous value.
        checkClientResponse(resp);
        return resp;
    }

    private void checkClientResponse(ServerResponse resp) throws IOException {

        // The reply's type decides which code family the numeric response code is read from.
        TSMContentResponseType responseType = TSMContentResponseType.find(resp.getResponseType());

        switch (responseType) {

            case COMMON:
                CommonContentResponseCode commonResponseCode =
                        CommonContentResponseCode.find(resp.getResponseCode());
                checkCommon(commonResponseCode);
                break;

            case PLASTIC_UPDATE:
                PlasticUpdateResponseCode plasticUpdateResponseCode =
                        PlasticUpdateResponseCode.find(resp.getResponseCode());
                // Plastic update codes never throw. A failure code ends the buy as mCode.
                checkPlasticUpdate(plasticUpdateResponseCode);
                break;
            default:
                throw new IOException("not valid response type: "
                        + TSMContentResponseType.find(resp.getResponseType().intValue()).toString());

        }

    }

    private void checkPlasticUpdate(PlasticUpdateResponseCode responseCode) {

        // There is no success or failure check: whatever code the server sent becomes the event's
        // result.
        mCode = responseCode;

    }

    private void checkCommon(CommonContentResponseCode responseCode) throws IOException {
        switch (responseCode) {

            case OK:
                break;

            default:
                // Any common code other than OK ends the event with IOException.
                throw new IOException("wrong common code: "
                        + responseCode.toString());

        }

    }

    @Override
    public ServiceResultId getResultCode() {
        // This fixed id is the one under which the service reports this event's outcome.
        return ServiceResultId.UPDATE_TRANSPORT_TICKET_RESULT;
    }

}
