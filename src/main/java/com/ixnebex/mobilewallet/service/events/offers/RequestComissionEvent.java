/*
 * Asks the server for the price of an offer given payment details and accepts only a COMMON OK
 * answer. The constructor serialises a ServiceOfferPriceRequest as the body and records the offer
 * descriptor, plus the pay entity id when given, as params. execute() targets the price endpoint,
 * sends through the inherited sendRequest(), then checkClientResponse() stores any new session id
 * and validates the reply, throwing IOException on anything but OK.
 */
package com.ixnebex.mobilewallet.service.events.offers;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.service.exceptions.UnknownErrorException;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;
import ru.telvilor.innovation.tsm.backend.api.model.service.issue.PaymentInfo;
import ru.telvilor.innovation.tsm.backend.api.model.service.offer.ServiceOfferPriceRequest;

public class RequestComissionEvent extends Event {

    private static final String PUT_URL = "/wallet-admin/api/wallet/service/offer/price";

    /**
     * Holds REQUEST_COMISSION until a COMMON OK reply replaces it with OK.
     */
    private ContentResponseCode mCode;

    public RequestComissionEvent(String showcaseOfferDescriptor, PaymentInfo paymentInfo,
            int payEntityId) {
        mCode = ClientStatusCode.REQUEST_COMISSION;
        ServiceOfferPriceRequest request = new ServiceOfferPriceRequest();
        ShowcaseOfferId id = new ShowcaseOfferId(showcaseOfferDescriptor);
        request.setId(id);
        request.setPaymentInfo(paymentInfo);
        setData(GsonInstance.getGson().toJson(request).getBytes());

        Map<String, String> params = new HashMap<String, String>();
        params.put("product_entity_id", showcaseOfferDescriptor);
        // -1 marks that there is no pay entity; e.g. 42 adds "extra_pay_entity_id" = "42", while
        // -1 adds nothing.
        if (payEntityId != -1)
            params.put("extra_pay_entity_id", Integer.toString(payEntityId));
        setParams(params);
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception {
        // Set before sendRequest(), which posts to POST_URL.
        POST_URL = getUrl(PUT_URL);
        ServerResponse resp = sendRequest();
        checkClientResponse(resp);
        return resp;
    }

    private void checkClientResponse(ServerResponse resp) throws IOException,
            UnknownErrorException {

        // Runs before the type check, so a non-empty session id from the server is stored even
        // when the reply is then rejected; a null or empty id keeps the current one.
        if (resp.getSessionId() != null && resp.getSessionId().length() != 0) {
            setSessionId(resp.getSessionId());
        }

        TSMContentResponseType type = TSMContentResponseType.find(resp.getResponseType());
        switch (type) {
            case COMMON:
                checkCommon(CommonContentResponseCode.find(resp.getResponseCode()));
                break;
            default:
                throw new IOException("not valid response type: "
                        + TSMContentResponseType.find(resp.getResponseType()).toString());
        }
    }

    /**
     * OK is the only accepted code and is stored in mCode; every other code throws IOException.
     */
    private void checkCommon(CommonContentResponseCode code) throws IOException,
            UnknownErrorException {
        switch (code) {
            case OK:
                mCode = code;
                break;
            default:
                throw new IOException("error code: " + code);
        }
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.REQUEST_COMISSION_RESULT;
    }
}
