/*
 * Sends a request to reissue a service onto the listed secure elements and translates the server
 * reply into a status code. It builds on the agent registration base class. The constructor passes
 * the package name up, sets the inherited mCode to REISSUE_SERVICE and serializes a
 * ServiceReissueRequest as the body. execute runs the base class's execute before its own send.
 * Any non-null response is routed by type to checkCommon, checkService or checkPersonalData, each
 * of which copies a known code into mCode, leaves it unchanged, or throws IOException.
 */
package com.ixnebex.mobilewallet.service.events.cardissue;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.events.securesession.mcbp.BaseAgentRegistrationEvent;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.PersonalDataContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.client.VerifiableClientResponse;
import ru.telvilor.innovation.tsm.backend.api.model.core.SecureElementInfo;
import ru.telvilor.innovation.tsm.backend.api.model.service.issue.ServiceReissueRequest;

/**
 * Запрос на восстановление сервиса
 */
public class ReissueServiceEvent extends BaseAgentRegistrationEvent {

    private static final String PUT_URL = "/wallet-admin/api/wallet/reissue/start";

    /**
     * Конструктор, устанавливающий основные параметры отправки запроса на восстановление сервиса
     *
     * @param serviceReference   Имя сервиса
     * @param keyWord            Кодовое слово безопасности
     * @param productId          Идентификатор устройства
     * @param secureElementInfos Информация о идентификаторах карты
     * @param packageName        Имя пакета
     */
    public ReissueServiceEvent(String serviceReference,
                               String keyWord,
                               int productId,
                               List<SecureElementInfo> secureElementInfos,
                               String packageName) {

        super(packageName);
        // mCode is inherited from the base class. It is set to the starting status here, after
        // super has run, and afterwards only the response checks change it.
        mCode = ClientStatusCode.REISSUE_SERVICE;
        final ServiceReissueRequest serviceReissueRequest = new ServiceReissueRequest();
        serviceReissueRequest.setSecureElementInfos(secureElementInfos);
        // Without a keyword, the secret answer field of the request is simply not set.
        if (keyWord != null)
            serviceReissueRequest.setSecretAnswer(keyWord);
        serviceReissueRequest.setServiceReference(serviceReference);
        setData(GsonInstance.getGson().toJson(serviceReissueRequest).getBytes());
        final Map<String, String> params = new HashMap<>();
        // The service reference is sent twice: once inside the JSON body and once as the
        // extra_old_service_reference parameter, next to the product id as a decimal string.
        params.put("extra_old_service_reference", serviceReference);
        params.put("product_id", Integer.toString(productId));
        setParams(params);
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception {
        // The base class's execute runs first and its return value is discarded; only the reissue
        // request's response is checked and returned.
        super.execute();
        POST_URL = getUrl(PUT_URL);
        final ServerResponse response = sendCardIssueRequest();
        // A null response bypasses all checks, leaving mCode at REISSUE_SERVICE.
        if (response != null)
            checkResponse(response);

        return response;
    }

    private void checkResponse(ServerResponse resp) throws IOException {
        final int type = resp.getResponseType();
        final TSMContentResponseType rType = TSMContentResponseType.find(type);
        // Besides common and service replies, PERSONAL_DATA replies are handled here too; an
        // unrecognized type still throws.
        switch (rType) {
            case COMMON:
                final int code = resp.getResponseCode();
                final CommonContentResponseCode common = CommonContentResponseCode.find(code);
                checkCommon(common);
                break;
            case SERVICE:
                final int serviceCode = resp.getResponseCode();
                final ServiceResponseCode service = ServiceResponseCode.find(serviceCode);
                checkService(service);
                break;
            case PERSONAL_DATA:
                final int personalDataCode = resp.getResponseCode();
                final PersonalDataContentResponseCode personalData = PersonalDataContentResponseCode.find(personalDataCode);
                checkPersonalData(personalData);
                break;
            default:
                throw new IOException("unknown answer type: " + rType);
        }
    }

    private synchronized void checkCommon(CommonContentResponseCode code) throws IOException {
        switch (code) {
            // OK keeps REISSUE_SERVICE as the status.
            case OK:
                return;
            // These four codes do not fail execute. They are stored in mCode so the caller sees
            // the exact server code through getResponseCode.
            case WALLET_TEMPORARY_BLOCKED:
            case OPERATION_LIMIT_EXCEED:
            case OPERATION_BLOCKED:
            case PROCESS_ALREADY_STARTED:
                mCode = code;
                return;
            default:
                throw new IOException("unknown common answer code: " + code);
        }
    }

    private synchronized void checkService(ServiceResponseCode code) throws IOException {
        switch (code) {
            // Both unavailability codes are returned to the caller as statuses; any other service
            // code throws.
            case SERVICE_PERMANENTLY_UNAVAILABLE:
            case SERVICE_TEMPORARY_UNAVAILABLE:
                mCode = code;
                return;
            default:
                throw new IOException("unknown service answer code: " + code);
        }
    }

    private void checkPersonalData(PersonalDataContentResponseCode code) throws IOException {
        switch (code) {
            // SECRET_INVALID is stored as the status, so the caller can react to the secret answer
            // sent in the body; other personal-data codes throw.
            case SECRET_INVALID:
                mCode = code;
                return;
            default:
                throw new IOException("unknown answer code: " + code);
        }
    }

    protected ServerResponse sendCardIssueRequest() throws Exception {
        return sendRequest();
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.REISSUE_SERVICE_RESULT;
    }

    @Override
    protected Class<? extends BinaryProtocolMessage> getResponseClass() {
        return VerifiableClientResponse.class;
    }

}
