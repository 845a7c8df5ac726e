/*
 * Sends new data for a service already on the device and maps the server's reply onto a status
 * code. The constructor copies each entry of the caller's update parameters into a
 * ServiceUpdateDataRequest and serializes it as the body. It also sets the service id, product id
 * and reference as string parameters. execute resolves the endpoint, sends, and routes any
 * non-null response by type to checkCommon, checkService or checkPersoData. These keep the initial
 * status, store a recognized code in mCode, or throw IOException.
 */
package com.ixnebex.mobilewallet.service.events.cardissue;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.servicerequests.ServiceUpdateDataType;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.PersonalDataContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.service.update.ServiceUpdateDataRequest;

public class UpdateServiceEvent extends Event {

    private static final String PUT_URL = "/wallet-admin/api/wallet/service/updateData";

    /**
     * Starting status, which is kept after OK, after PROCESS_ALREADY_STARTED, or when the response
     * is null.
     */
    private ContentResponseCode mCode = ClientStatusCode.SERVICE_UPDATE;

    /**
     * Конструктор, устанавливающий основные параметры запроса для обновления сервиса
     *
     * @param serviceUpdateData Расширенная часть с установленными параметрами
     * @param serviceId         Идентификатор сервиса, находящегося на устройстве
     * @param productId         Идентификатор SE
     * @param serviceReference  Имя сервиса
     */
    public UpdateServiceEvent(ServiceUpdateDataType serviceUpdateData,
                              long serviceId,
                              String serviceReference,
                              int productId) {
        final ServiceUpdateDataRequest updateDataRequest = new ServiceUpdateDataRequest();
        updateDataRequest.setServiceReference(serviceReference);
        // serviceUpdateData must not be null, because getParams is called on it without a check.
        // An empty map adds no parameters.
        final Map<String, String> updateParams = serviceUpdateData.getParams();
        // Each key is copied with its value one at a time; for example, {"a": "1", "b": "2"}
        // produces two addParam calls.
        for (String key : updateParams.keySet()) {
            updateDataRequest.addParam(key, updateParams.get(key));
        }
        // The body is fixed at construction, so later edits to the caller's map are not sent.
        setData(GsonInstance.getGson().toJson(updateDataRequest).getBytes());

        final Map<String, String > params = new HashMap<>();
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
        final ServerResponse response = sendCardIssueRequest();
        // Without a response the checks are skipped and execute returns null.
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
            // Personal-data replies are accepted here as well as common and service ones; other
            // types throw.
            case PERSONAL_DATA:
                final int persoDataCode = resp.getResponseCode();
                final PersonalDataContentResponseCode persoData = PersonalDataContentResponseCode.find(persoDataCode);
                checkPersoData(persoData);
                break;
            default:
                throw new IOException("unknown answer type: " + rType);
        }
    }

    private void checkPersoData(PersonalDataContentResponseCode code) throws IOException {
        switch (code) {
            // Only SECRET_INVALID becomes a status; any other personal-data code throws.
            case SECRET_INVALID:
                mCode = code;
                return;
            default:
                throw new IOException("unknown answer code: " + code);
        }
    }

    private synchronized void checkCommon(final CommonContentResponseCode code) throws IOException {
        switch (code) {
            // These two codes count as success and leave SERVICE_UPDATE in place.
            case OK:
            case PROCESS_ALREADY_STARTED:
                return;
            // A blocked or disabled wallet is stored as the status, so the caller sees the
            // server's exact code.
            case WALLET_TEMPORARY_BLOCKED:
            case WALLET_DISABLED:
                mCode = code;
                return;
            default:
                throw new IOException("unknown common answer code: " + code);
        }
    }

    private synchronized void checkService(ServiceResponseCode code) throws IOException {
        switch (code) {
            // Only permanent unavailability is reported as a status. A temporary one throws here,
            // unlike in ReplaceAppletEvent.
            case SERVICE_PERMANENTLY_UNAVAILABLE:
                mCode = ServiceResponseCode.SERVICE_PERMANENTLY_UNAVAILABLE;
                return;
            default:
                throw new IOException("unknown service answer code: " + code);
        }
    }

    /**
     * Send hook used by execute; subclasses can override it to change how the request is sent.
     */
    protected ServerResponse sendCardIssueRequest() throws Exception {
        return sendRequest();
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.SERVICE_UPDATE_RESULT;
    }
}
