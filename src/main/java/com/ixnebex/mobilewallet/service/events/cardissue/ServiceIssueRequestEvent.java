/*
 * Starts loading a service onto the device by sending a ServiceIssueRequest and reading the reply
 * into a status code. The constructors build the request in mRequest through initRequest, then
 * attach secure element details, query parameters and optional payment data. The JSON body is
 * produced only in execute, after the base class's execute has run. Any non-null response is
 * dispatched by type to checkCommon or checkService, which store a recognized server code in the
 * inherited mCode or throw IOException. getResponseCode then reports that value.
 */
package com.ixnebex.mobilewallet.service.events.cardissue;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.events.securesession.mcbp.BaseAgentRegistrationEvent;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.servicerequests.ServiceRequestDataType;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.client.VerifiableClientResponse;
import ru.telvilor.innovation.tsm.backend.api.model.core.SecureElementInfo;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;
import ru.telvilor.innovation.tsm.backend.api.model.service.issue.PaymentInfoWithCommission;
import ru.telvilor.innovation.tsm.backend.api.model.service.issue.ServiceIssueRequest;

/**
 * Запрос на загрузку сервиса
 */
public class ServiceIssueRequestEvent extends BaseAgentRegistrationEvent {

    private static final String PUT_URL = "/wallet-admin/api/wallet/preissue/start";
    /**
     * The request is built by the constructor and kept unserialized until execute, so anything
     * added to it before execute becomes part of the body.
     */
    private ServiceIssueRequest mRequest;

    /**
     * Конструктор с основными параметрами загрузки сервиса
     *
     * @param data               Расширенная часть запроса с параметрами
     * @param entityId           Идентификатор сервиса на сервере
     * @param updateId           Идентификатор обновления
     * @param productId          Идентификатор SE
     * @param secureElementInfos Список информации по идентификаторам карт
     * @param packageName        Имя пакета
     */
    public ServiceIssueRequestEvent(ServiceRequestDataType data,
                                    String entityId,
                                    String updateId,
                                    int productId,
                                    List<SecureElementInfo> secureElementInfos,
                                    String packageName) {
        // Delegates with both payment infos set to null, so neither setPaymentInfo nor
        // setUpdatePaymentInfo is called.
        this(data, entityId, updateId, productId, secureElementInfos, null, null, packageName);
    }

    /**
     * Конструктор с основными параметрами загрузки сервиса
     *
     * @param data               Расширенная часть запроса с параметрами
     * @param entityId           Идентификатор сервиса на сервере
     * @param updateId           Идентификатор обновления
     * @param productId          Идентификатор SE
     * @param secureElementInfos Список информации по идентификаторам карт
     * @param offerPaymentInfo   Платежная информация для сервиса, не относящаяся к обновлению.
     * @param updatePaymentInfo  Платежная информация для обновления
     * @param packageName        Имя пакета
     */
    public ServiceIssueRequestEvent(ServiceRequestDataType data,
                                    String entityId,
                                    String updateId,
                                    int productId,
                                    List<SecureElementInfo> secureElementInfos,
                                    PaymentInfoWithCommission offerPaymentInfo,
                                    PaymentInfoWithCommission updatePaymentInfo,
                                    String packageName) {
        super(packageName);
        // Initial status, which is still reported when the reply is OK or when no response
        // arrives.
        mCode = ClientStatusCode.CARD_REQUEST_ISSUE;
        mRequest = initRequest(data, entityId, updateId);
        // The given secure element list is appended to the list the request already holds, not
        // substituted for it.
        mRequest.getSecureElementInfos().addAll(secureElementInfos);

        final Map<String, String> params = new HashMap<>();
        params.put("product_id", Integer.toString(productId));
        // The descriptor parameter is the raw entityId. Unlike IssueServiceUpdateEvent, no update
        // id is sent as a parameter.
        params.put("showcaseOfferDescriptor", entityId);
        setParams(params);

        // Offer payment and update payment are independent: either, both or neither may be
        // attached, each only when it is non-null.
        if (offerPaymentInfo != null) {
            mRequest.setPaymentInfo(offerPaymentInfo);
        }

        if (updatePaymentInfo != null) {
            mRequest.setUpdatePaymentInfo(updatePaymentInfo);
        }
    }

    /**
     * Инициализация
     *
     * @param data     Расширенная часть запроса с параметрами
     * @param entityId Информация о сервисе, который необходимо загрузить
     * @param updateId Идентификатор обновления
     * @return Сформированный запрос
     */
    private ServiceIssueRequest initRequest(ServiceRequestDataType data,
                                            String entityId,
                                            String updateId) {
        final ServiceIssueRequest request = new ServiceIssueRequest();
        // The offer id combines the server-side entity id with the update id before it is placed
        // on the request, so both appear in the body.
        final ShowcaseOfferId showcaseOfferId = new ShowcaseOfferId(entityId);
        showcaseOfferId.setUpdateId(updateId);

        request.setId(showcaseOfferId);
        // Extra parameters are applied after the id is set; a null data object adds nothing.
        if (data != null) {
            data.putParams(request);
        }
        return request;
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception {
        // The base class's execute runs before the body is serialized and sent; its return value
        // is ignored.
        super.execute();

        // Serializing here rather than in the constructor means the body reflects mRequest as it
        // stands at send time.
        setData(GsonInstance.getGson().toJson(mRequest).getBytes());

        POST_URL = getUrl(PUT_URL);
        final ServerResponse response = sendCardIssueRequest();
        // A null response is returned without checks, leaving mCode at CARD_REQUEST_ISSUE.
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
                return;
            default:
                throw new IOException("unknown answer type: " + rType);
        }
    }

    private synchronized void checkCommon(final CommonContentResponseCode code) throws IOException {
        switch (code) {
            // OK keeps CARD_REQUEST_ISSUE, while a process that is already started is reported as
            // that code.
            case OK:
                return;
            case PROCESS_ALREADY_STARTED:
                mCode = code;
                return;
            default:
                throw new IOException("unknown common answer code: " + code);
        }
    }

    private synchronized void checkService(ServiceResponseCode code) throws IOException {
        switch (code) {
            // Four service codes are accepted and stored unchanged as the status. Any other code,
            // including ones other events accept, throws IOException.
            case SERVICE_TEMPORARY_UNAVAILABLE:
                mCode = ServiceResponseCode.SERVICE_TEMPORARY_UNAVAILABLE;
                return;
            case SERVICE_PERMANENTLY_UNAVAILABLE:
                mCode = ServiceResponseCode.SERVICE_PERMANENTLY_UNAVAILABLE;
                return;
            case SERVICE_ALREADY_ISSUED:
                mCode = ServiceResponseCode.SERVICE_ALREADY_ISSUED;
                return;
            case UNKNOWN_PAYMENT_SERVICE:
                mCode = ServiceResponseCode.UNKNOWN_PAYMENT_SERVICE;
                return;
            default:
                throw new IOException("unknown service answer code: " + code);
        }
    }

    protected ServerResponse sendCardIssueRequest() throws Exception {
        return sendRequest();
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.CARD_ISSUE_RESULT;
    }

    @Override
    protected Class<? extends BinaryProtocolMessage> getResponseClass() {
        return VerifiableClientResponse.class;
    }
}
