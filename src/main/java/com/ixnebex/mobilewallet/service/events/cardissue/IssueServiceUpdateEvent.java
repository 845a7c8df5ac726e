/*
 * Builds and sends a request that starts an update of an installed service, then turns the
 * server's reply into a status code. The constructor serializes a ServiceUpdateRequest to JSON as
 * the body and collects string parameters. execute resolves the endpoint, sends, and passes any
 * non-null response to checkResponse, which routes by response type to checkCommon or
 * checkService. Those checks keep the initial status, replace it in mCode (which getResponseCode
 * returns), or throw IOException for any code they do not list.
 */
package com.ixnebex.mobilewallet.service.events.cardissue;

import android.text.TextUtils;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.servicerequests.ServiceRequestDataType;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.core.SecureElementInfo;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;
import ru.telvilor.innovation.tsm.backend.api.model.service.issue.PaymentInfoWithCommission;
import ru.telvilor.innovation.tsm.backend.api.model.service.update.ServiceUpdateRequest;

public class IssueServiceUpdateEvent extends Event {

    private static final String PUT_URL = "/wallet-admin/api/wallet/update/start";
    /**
     * Status reported through getResponseCode. It stays ISSUE_SERVICE_UPDATE unless checkService
     * records SERVICE_PERMANENTLY_UNAVAILABLE, and it also stays unchanged when execute gets a
     * null response.
     */
    private ContentResponseCode mCode = ClientStatusCode.ISSUE_SERVICE_UPDATE;

    public IssueServiceUpdateEvent(int productId, String updateEntityId, String serviceReference,
                                   ServiceRequestDataType data, PaymentInfoWithCommission paymentInfo,
                                   String serviceRestorationReference, List<SecureElementInfo> secureElementInfos) {

        final ServiceUpdateRequest request = new ServiceUpdateRequest();
        request.getSecureElementInfos().addAll(secureElementInfos);
        request.setMainServiceReference(serviceReference);
        final ShowcaseOfferId updateId = new ShowcaseOfferId(updateEntityId);
        // A non-empty restoration reference switches the request into restoration mode;
        // TextUtils.isEmpty treats both null and "" as empty. In this mode the update id is
        // overwritten with a fixed value and the reference travels as an extra request parameter.
        if (!TextUtils.isEmpty(serviceRestorationReference)) {
            updateId.setUpdateId("0000");
            request.addParam("restorationServiceReference", serviceRestorationReference);
        }
        request.setShowcaseOfferId(updateId);
        // The caller's optional extra parameters are written into the request after the
        // restoration parameter; a null data object skips this step.
        if (data != null) {
            data.putParams(request);
        }
        if (paymentInfo != null) {
            // In restoration mode the payment is still attached, but both amounts are zeroed on
            // the caller's own object. For example, an amount of 100 with 102 including commission
            // goes out as 0 and 0, while the "paid" flag below is still set.
            if (!TextUtils.isEmpty(serviceRestorationReference)) {
                paymentInfo.setAmount(BigDecimal.ZERO);
                paymentInfo.setAmountWithCommission(BigDecimal.ZERO);
            }
            request.setPaymentInfo(paymentInfo);
        }
        // The body is fixed here, so changes made to paymentInfo after construction are not sent.
        setData(GsonInstance.getGson().toJson(request).getBytes());
        final Map<String, String> params = new HashMap<>();
        // This is read after the restoration branch, so it carries the overwritten update id
        // whenever a restoration reference was given.
        params.put("updateId", updateId.getUpdateId());
        params.put("product_id", Integer.toString(productId));
        params.put("serviceReference", serviceReference);
        params.put("showcaseOfferDescriptor", updateId.getDescriptor());
        // "paid" is added as "true" only when payment info exists; without payment info the key is
        // absent rather than "false".
        if (paymentInfo != null) {
            params.put("paid", String.valueOf(Boolean.TRUE));
        }
        setParams(params);
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception {
        POST_URL = getUrl(PUT_URL);
        // A null response skips validation, so execute returns null and the status keeps its
        // initial value.
        final ServerResponse response = sendCardIssueRequest();
        if (response != null)
            checkResponse(response);

        return response;
    }

    private void checkResponse(ServerResponse resp) throws IOException {
        final int type = resp.getResponseType();
        final TSMContentResponseType rType = TSMContentResponseType.find(type);
        // Only COMMON and SERVICE replies are understood; any other type aborts execute with an
        // IOException.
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

    private synchronized void checkCommon(final CommonContentResponseCode code) throws IOException {
        switch (code) {
            // Both OK and PROCESS_ALREADY_STARTED count as success and leave mCode untouched.
            case OK:
            case PROCESS_ALREADY_STARTED:
                return;
            default:
                throw new IOException("unknown common answer code: " + code);
        }
    }

    private synchronized void checkService(ServiceResponseCode code) throws IOException {
        switch (code) {
            // A permanently unavailable service is reported as a status rather than an exception;
            // every other service code throws.
            case SERVICE_PERMANENTLY_UNAVAILABLE:
                mCode = ServiceResponseCode.SERVICE_PERMANENTLY_UNAVAILABLE;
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
        return ServiceResultId.UPDATE_ISSUE_RESULT;
    }
}
