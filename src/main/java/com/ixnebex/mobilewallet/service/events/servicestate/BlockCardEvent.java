/*
 * Sends a card block request for one service and maps the server's reply onto a response code. The
 * constructor serializes a ServiceBlockRequest to JSON as the request body and stores the query
 * parameters. execute points the inherited POST_URL at the block path, sends the request, and
 * checks the reply. The check either leaves mCode as it is, replaces it with a server code, or
 * throws IOException.
 */
package com.ixnebex.mobilewallet.service.events.servicestate;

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
import ru.telvilor.innovation.tsm.backend.api.content.codes.PersonalDataContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.service.state.ServiceBlockRequest;

public class BlockCardEvent extends Event {

    public static final String PUT_URL = "/wallet-admin/api/wallet/service/block";

    /**
     * Starts as CARD_BLOCKING and keeps that value when the reply is a common OK or no reply comes
     * back. Only WALLET_TEMPORARY_BLOCKED and SECRET_INVALID replace it, and getResponseCode
     * reports whatever is held after execute.
     */
    private ContentResponseCode mCode = ClientStatusCode.CARD_BLOCKING;

    public BlockCardEvent(String serviceReference, String keyWord, long serviceId, int productId) {
        ServiceBlockRequest request = new ServiceBlockRequest();
        request.setServiceReference(serviceReference);
        // The secret answer is optional: with a null keyWord the field is simply not set on the
        // request.
        if (keyWord != null) {
            request.setSecretAnswer(keyWord);
        }
        // state change reason code sent for a block request
        request.setServiceStateReason(3);
        // The body is the Gson JSON of the request, turned into bytes with the platform default
        // charset.
        setData(GsonInstance.getGson().toJson(request).getBytes());
        // serviceReference is carried both in the JSON body and in these parameters.
        Map<String, String> params = new HashMap<>();
        params.put("serviceId", Long.toString(serviceId));
        params.put("product_id", Integer.toString(productId));
        params.put("serviceReference", serviceReference);
        setParams(params);
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception {
        POST_URL = getUrl(PUT_URL);
        ServerResponse resp = sendCardActivationRequest();
        // A null response skips checking, so mCode keeps its default and null is returned to the
        // caller.
        if (resp != null) {
            checkResponse(resp);
        }
        return resp;
    }

    private void checkResponse(ServerResponse resp) throws IOException {
        // The reply type picks the code family: COMMON and PERSONAL_DATA are decoded, and any
        // other type ends the call with IOException.
        TSMContentResponseType type = TSMContentResponseType.find(resp.getResponseType());
        switch (type) {
            case COMMON:
                checkCommon(CommonContentResponseCode.find(resp.getResponseCode()));
                break;
            case PERSONAL_DATA:
                checkPersonalData(PersonalDataContentResponseCode.find(resp.getResponseCode()));
                break;
            default:
                throw new IOException("unknown answer type: " + type);
        }
    }

    private synchronized void checkCommon(CommonContentResponseCode code) throws IOException {
        switch (code) {
            case OK:
                break;
            // A temporary wallet block is an expected outcome, so it is recorded in mCode instead
            // of being thrown.
            case WALLET_TEMPORARY_BLOCKED:
                mCode = code;
                break;
            default:
                throw new IOException("unknown common answer code: " + code);
        }
    }

    private void checkPersonalData(PersonalDataContentResponseCode code) throws IOException {
        switch (code) {
            // If the server answers SECRET_INVALID, getResponseCode returns it instead of
            // CARD_BLOCKING; every other personal-data code throws.
            case SECRET_INVALID:
                mCode = code;
                break;
            default:
                throw new IOException("unknown answer code: " + code);
        }
    }

    private ServerResponse sendCardActivationRequest() throws Exception {
        return sendRequest();
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.CARD_BLOCKING_RESULT;
    }

}
