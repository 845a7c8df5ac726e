/*
 * Queries the server for the current state of one service and keeps the reported state outcome as
 * the response code. The constructor serializes a ServiceStateRequest, optionally extended by the
 * supplied data, as the JSON body and stores the query parameters. execute sets the inherited
 * POST_URL from the state path, sends the request, and decodes the reply. Application-status codes
 * replace mCode, accepted common codes leave it, and anything else throws IOException.
 */
package com.ixnebex.mobilewallet.service.events.servicestate;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.servicerequests.ServiceRequestDataType;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationStateContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.service.state.ServiceStateRequest;

public class CheckServiceStateEvent extends Event {

    public static final String PUT_URL = "/wallet-admin/api/wallet/service/state";
    /**
     * Stays CARD_STATE when the reply is a common OK or PROCESS_ALREADY_STARTED, or when there is
     * no reply.
     */
    private ContentResponseCode mCode = ClientStatusCode.CARD_STATE;

    public CheckServiceStateEvent(ServiceRequestDataType data, String serviceReference, long serviceId, int productId) {
        ServiceStateRequest request = new ServiceStateRequest();
        request.setServiceReference(serviceReference);
        // Unlike activation, null data is allowed here and simply adds nothing to the request.
        if (data != null) {
            data.putParams(request);
        }
        setData(GsonInstance.getGson().toJson(request).getBytes());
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
        ServerResponse resp = sendCardInfoRequest();
        // A null reply is passed back unchecked.
        if (resp != null) {
            checkResponse(resp);
        }
        return resp;
    }

    private void checkResponse(ServerResponse resp) throws IOException {
        TSMContentResponseType type = TSMContentResponseType.find(resp.getResponseType());
        // Two reply families are handled. Personal-data replies, which the change-state event
        // accepts, are not handled here and throw IOException.
        switch (type) {
            case APPLICATION_STATUS:
                checkStatus(ApplicationStateContentResponseCode.find(resp.getResponseCode()));
                break;
            case COMMON:
                checkCommon(CommonContentResponseCode.find(resp.getResponseCode()));
                break;
            default:
                throw new IOException("unknown answer type: " + type);
        }
    }

    private void checkStatus(ApplicationStateContentResponseCode code) throws IOException {
        switch (code) {
            // Both the current-state answer and a request error are kept in mCode.
            // STATE_CHANGE_ERROR, which the change-state event accepts, is rejected by this query.
            case STATE_CURRENT_VALUE:
                mCode = code;
                break;
            case STATE_REQUEST_ERROR:
                mCode = code;
                break;
            default:
                throw new IOException("unknown common answer code: " + code);
        }
    }

    private synchronized void checkCommon(CommonContentResponseCode code) throws IOException {
        switch (code) {
            case OK:
                break;
            // PROCESS_ALREADY_STARTED is accepted but, like OK, does not alter mCode.
            case PROCESS_ALREADY_STARTED:
                break;
            default:
                throw new IOException("unknown common answer code: " + code);
        }
    }

    private ServerResponse sendCardInfoRequest() throws Exception {
        return sendRequest();
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.SERVICE_STATE_RESULT;
    }

}
