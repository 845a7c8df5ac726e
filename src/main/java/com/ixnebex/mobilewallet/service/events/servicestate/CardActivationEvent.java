/*
 * Sends a card activation request for one service and accepts only a successful or already-running
 * outcome. The constructor builds a ServiceChangeStateRequest, lets the supplied data add its
 * fields, and stores the JSON body plus query parameters. execute sets the inherited POST_URL from
 * the activate path, sends the request, and validates the reply, throwing IOException for anything
 * else.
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
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.service.state.ServiceChangeStateRequest;

public class CardActivationEvent extends Event {

    public static final String PUT_URL = "/wallet-admin/api/wallet/service/activate";

    public CardActivationEvent(ServiceRequestDataType data, String serviceReference, long serviceId, int productId) {
        ServiceChangeStateRequest request = new ServiceChangeStateRequest();
        request.setServiceReference(serviceReference);
        // data is used without a null check, so callers must pass a non-null value. putParams runs
        // before serialization so that its fields reach the JSON body.
        data.putParams(request);
        setData(GsonInstance.getGson().toJson(request).getBytes());
        Map<String, String> params = new HashMap<>();
        params.put("serviceId", Long.toString(serviceId));
        params.put("serviceReference", serviceReference);
        params.put("product_id", Integer.toString(productId));
        setParams(params);
    }

    @Override
    public ContentResponseCode getResponseCode() {
        // The value is fixed: unlike the other state events, no reply ever changes the reported
        // code.
        return ClientStatusCode.CARD_ACTIVATION;
    }

    @Override
    public ServerResponse execute() throws Exception {
        POST_URL = getUrl(PUT_URL);
        ServerResponse resp = sendCardActivationRequest();
        // A null reply is returned as it is, without validation.
        if (resp != null) {
            checkResponse(resp);
        }
        return resp;
    }

    private void checkResponse(ServerResponse resp) throws IOException {
        TSMContentResponseType type = TSMContentResponseType.find(resp.getResponseType());
        // Only COMMON replies are understood; any other type ends the call with IOException.
        switch (type) {
            case COMMON:
                checkCommon(CommonContentResponseCode.find(resp.getResponseCode()));
                break;
            default:
                throw new IOException("unknown answer type: " + type);
        }
    }

    private synchronized void checkCommon(CommonContentResponseCode code) throws IOException {
        switch (code) {
            case OK:
            // PROCESS_ALREADY_STARTED is treated like OK, so repeating an activation while one is
            // in progress does not fail.
            case PROCESS_ALREADY_STARTED:
                break;
            default:
                throw new IOException("unknown common answer code: " + code);
        }
    }

    private ServerResponse sendCardActivationRequest() throws Exception {
        return sendRequest();
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.CARD_ACTIVATION_RESULT;
    }

}
