/*
 * Asks the server to move a service into a new state for a given reason and maps the reply onto a
 * response code. It builds on BaseAgentRegistrationEvent: the constructor passes the package name
 * up, seeds the inherited mCode, and serializes a SetStateRequest as the JSON body with query
 * parameters. execute first runs the parent's execute, then sends to the changeState path and
 * decodes the reply. The check methods either leave mCode, replace it with a server code, or throw
 * IOException, and getResponseCode reports the result.
 */
package com.ixnebex.mobilewallet.service.events.servicestate;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.events.securesession.mcbp.BaseAgentRegistrationEvent;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.servicerequests.ServiceRequestDataType;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationStateContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.PersonalDataContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.client.VerifiableClientResponse;
import ru.telvilor.innovation.tsm.backend.api.model.service.state.SetStateRequest;

public class ChangeServiceStateEvent extends BaseAgentRegistrationEvent {

    public static final String PUT_URL = "/wallet-admin/api/wallet/service/changeState";

    public ChangeServiceStateEvent(int productId, ServiceRequestDataType
            data, String serviceReference, int newState, int changeReason, String packageName) {
        super(packageName);
        // mCode is inherited from the parent. Seeding it here means that a reply of OK or
        // PROCESS_ALREADY_STARTED, or no reply at all, leaves CHANGE_SERIVICE_STATE as the
        // reported code.
        mCode = ClientStatusCode.CHANGE_SERIVICE_STATE;
        SetStateRequest request = new SetStateRequest();
        request.setServiceReference(serviceReference);
        request.setServiceStateReason(changeReason);
        request.setServiceStateNum(newState);
        // Extra request data is optional; when present, it adds its fields before the request is
        // serialized.
        if (data != null) {
            data.putParams(request);
        }
        setData(GsonInstance.getGson().toJson(request).getBytes());
        // Unlike the block, activation and state-check events, no serviceId parameter is sent
        // here.
        Map<String, String> params = new HashMap<>();
        params.put("serviceReference", serviceReference);
        params.put("product_id", Integer.toString(productId));
        setParams(params);
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception {
        // The parent's execute runs first and its returned response is discarded; only the
        // changeState reply is checked and returned.
        super.execute();
        // POST_URL is assigned after the parent's execute, so the changeState path is the one in
        // place when this class sends.
        POST_URL = getUrl(PUT_URL);
        ServerResponse resp = sendCardInfoRequest();
        if (resp != null) {
            checkResponse(resp);
        }
        return resp;
    }

    private void checkResponse(ServerResponse resp) throws IOException {
        TSMContentResponseType type = TSMContentResponseType.find(resp.getResponseType());
        // Three reply families are accepted: application status, personal data and common. Any
        // other type throws IOException.
        switch (type) {
            case APPLICATION_STATUS:
                checkStatus(ApplicationStateContentResponseCode.find(resp.getResponseCode()));
                break;
            case PERSONAL_DATA:
                checkPersoData(PersonalDataContentResponseCode.find(resp.getResponseCode()));
                break;
            case COMMON:
                checkCommon(CommonContentResponseCode.find(resp.getResponseCode()));
                break;
            default:
                throw new IOException("unknown answer type: " + type);
        }
    }

    private void checkPersoData(PersonalDataContentResponseCode code) throws IOException {
        switch (code) {
            // Only a wrong secret answer is an expected personal-data outcome; every other code
            // throws.
            case SECRET_INVALID:
                mCode = code;
                break;
            default:
                throw new IOException("unknown perso data answer code: " + code);
        }
    }

    private void checkStatus(ApplicationStateContentResponseCode code) throws IOException {
        switch (code) {
            // All three status codes are stored as they arrive, so a caller tells them apart by
            // reading getResponseCode.
            case STATE_CURRENT_VALUE:
                mCode = code;
                break;
            case STATE_CHANGE_ERROR:
                mCode = code;
                break;
            case STATE_REQUEST_ERROR:
                mCode = code;
                break;
            default:
                throw new IOException("unknown status answer code: " + code);
        }
    }

    private synchronized void checkCommon(CommonContentResponseCode code) throws IOException {
        switch (code) {
            case OK:
            case PROCESS_ALREADY_STARTED:
                break;
            // Wallet-blocked, limit and operation-blocked outcomes are recorded rather than
            // thrown, so the event completes and reports them.
            case WALLET_TEMPORARY_BLOCKED:
                mCode = code;
                break;
            case OPERATION_LIMIT_EXCEED:
                mCode = code;
                break;
            case OPERATION_BLOCKED:
                mCode = code;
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

    @Override
    protected Class<? extends BinaryProtocolMessage> getResponseClass() {
        // Overrides the parent's hook, naming VerifiableClientResponse as the expected response
        // message class.
        return VerifiableClientResponse.class;
    }
}
