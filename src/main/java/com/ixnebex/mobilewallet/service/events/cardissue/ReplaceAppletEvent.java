/*
 * Sends a request to reinstall an already installed service and maps the server reply onto a
 * status code. The constructor serializes a ServiceReinstallRequest holding the service reference
 * and optional extra parameters. It also records the service id, reference and product id as
 * string parameters. execute resolves the endpoint, sends through sendReplaceAppletRequest and
 * validates any non-null response. Validation dispatches by response type to checkCommon or
 * checkService, which update mCode or throw IOException.
 */
package com.ixnebex.mobilewallet.service.events.cardissue;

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
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.service.issue.ServiceReinstallRequest;

/**
 * Запрос на переустановку сервиса
 */
public class ReplaceAppletEvent extends Event {

    private static final String PUT_URL = "/wallet-admin/api/wallet/reinstall/start";

    /**
     * Starts as REPLACE_APPLET and keeps that value only if no response is checked; a successful
     * reply changes it.
     */
    private ContentResponseCode mCode = ClientStatusCode.REPLACE_APPLET;

    /**
     * Конструктор, устанавливающий основные параметры запроса на переустановку сервиса
     *
     * @param data             Расширяемая часть запроса с параметрами
     * @param serviceReference Уникальное имя сервиса
     * @param serviceId        Идентификатор уже установленного сервиса
     * @param productId        Идентификатор устройства
     */
    public ReplaceAppletEvent(ServiceRequestDataType data,
                              String serviceReference,
                              long serviceId,
                              int productId) {
        final ServiceReinstallRequest serviceReinstallRequest = new ServiceReinstallRequest();
        serviceReinstallRequest.setServiceReference(serviceReference);
        if (data != null) {
            data.putParams(serviceReinstallRequest);
        }
        setData(GsonInstance.getGson().toJson(serviceReinstallRequest).getBytes());
        final Map<String, String> params = new HashMap<>();
        // The long service id is sent as decimal text; for example, 42L becomes "42".
        params.put("serviceId", Long.toString(serviceId));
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
        POST_URL = getUrl(PUT_URL);
        // A null response skips checkResponse, so execute returns null with mCode still
        // REPLACE_APPLET.
        final ServerResponse response = sendReplaceAppletRequest();
        if (response != null)
            checkResponse(response);

        return response;
    }

    private void checkResponse(ServerResponse resp) throws IOException {
        final int type = resp.getResponseType();
        final TSMContentResponseType rType = TSMContentResponseType.find(type);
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
            default:
                throw new IOException("unknown answer type: " + rType);
        }
    }

    private synchronized void checkCommon(CommonContentResponseCode code) throws IOException {
        switch (code) {
            // Success is not reported as OK or REPLACE_APPLET. It switches the status to
            // CARD_REQUEST_ISSUE, which callers read through getResponseCode.
            case OK:
                mCode = ClientStatusCode.CARD_REQUEST_ISSUE;
                return;
            // A process that is already running is passed through as the server's own code instead
            // of an exception.
            case PROCESS_ALREADY_STARTED:
                mCode = code;
                return;
            default:
                throw new IOException("unknown common answer code: " + code);
        }
    }

    private synchronized void checkService(ServiceResponseCode code) throws IOException {
        switch (code) {
            // Temporary and permanent unavailability are both stored as statuses; every other
            // service code throws IOException.
            case SERVICE_PERMANENTLY_UNAVAILABLE:
            case SERVICE_TEMPORARY_UNAVAILABLE:
                mCode = code;
                return;
            default:
                throw new IOException("unknown service answer code: " + code);
        }
    }

    protected ServerResponse sendReplaceAppletRequest() throws Exception {
        return sendRequest();
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.REPLACE_APPLET_RESULT;
    }

}
