/*
 * Service process for issue-type operations, such as card issue, reissue, service updates, applet
 * replacement and execute, with the result id chosen by the caller. Before each event it resolves
 * the product type from the showcaseOfferDescriptor param and empties the params of current-state
 * events. setCode swaps any service-termination code for a dummy code, and isSuccess then reports
 * that code as a failure. After a starting event it stores the session id as data. It keeps
 * product_id as permanent data and registers a process timeout only for transport products.
 */
package com.ixnebex.mobilewallet.service.processes.async.service;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.service.processes.TimeoutStateListener;
import com.ixnebex.mobilewallet.service.timeouts.Timeout;
import com.ixnebex.mobilewallet.service.timeouts.TransportProcessTimeout;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationStateContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;

public class ServiceIssueProcess extends ServiceProcess {
    /**
     * Stays TYPE_UNKNOWN until an event carries a showcase offer descriptor; once it holds another
     * type, later events do not recompute it.
     */
    private ProductInfoType.ProductType mType = ProductInfoType.ProductType.TYPE_UNKNOWN;

    public ServiceIssueProcess(EventLooper eventLooper, ServiceResultId serviceResultId, TimeoutStateListener timeoutStateListener) {
        super(eventLooper, serviceResultId, timeoutStateListener);
    }

    @Override
    protected Event beforeEventExecution(Event event) {
        if (mType == ProductInfoType.ProductType.TYPE_UNKNOWN) {
            if (event.getParams() != null) {
                // The cast assumes the param value is a String; a missing key leaves the type
                // unresolved for this event, so a later event can still set it.
                String sId = (String) event.getParams().get("showcaseOfferDescriptor");
                if (sId != null) {
                    ShowcaseOfferId showcaseOfferId = new ShowcaseOfferId(sId);
                    mType = ProductInfoType.ProductType.getTypeByServiceId(showcaseOfferId.getServiceId());
                }
            }
        }
        // событие текущего состояния обрабатывается с пустыми параметрами
        if (event.getResponseCode() == ApplicationStateContentResponseCode.STATE_CURRENT_VALUE) {
            // A fresh empty map replaces the event's params, but only after the product type
            // lookup above has already read the descriptor from them.
            event.setParams(new HashMap<>());
        }
        return super.beforeEventExecution(event);
    }

    @Override
    protected boolean isStart() {
        ContentResponseCode code = getCode();
        // Plain CommonContentResponseCode.OK also counts as a start here, alongside the
        // issue-family client codes.
        return code == ClientStatusCode.CARD_REQUEST_ISSUE || code == ClientStatusCode.ISSUE_SERVICE_UPDATE ||
                code == ClientStatusCode.REISSUE_SERVICE || code == ClientStatusCode.REPLACE_APPLET ||
                code == ClientStatusCode.SERVICE_UPDATE || code == ClientStatusCode.CARD_REQUEST_PHOTO_ISSUE ||
                code == ClientStatusCode.MW_EXECUTE || code == CommonContentResponseCode.OK;
    }

    @Override
    public synchronized void setCode(ContentResponseCode contentResponseCode) {
        // Termination-type codes are stored as DUMMY_RESPONSE_CODE, the code that isSuccess checks
        // for to report failure.
        if (contentResponseCode.getType() != TSMContentResponseType.SERVICE_TERMINATION) {
            super.setCode(contentResponseCode);
        } else {
            super.setCode(ClientStatusCode.DUMMY_RESPONSE_CODE);
        }
    }

    @Override
    protected boolean isValuable(ContentResponseCode contentResponseCode) {
        // The passed code is ignored; a code counts as valuable exactly when the current code is
        // one of the start codes.
        return isStart();
    }

    @Override
    protected void afterEventExecuted(Event event) {
        // сохраняем идентификатор сессии, по которому запущен процесс
        if (isStart() && !getSessionId().equals(this.toString())) {
            // This runs before the base handling, so the session id is added as data before the
            // super call.
            Map<String, String> params = new HashMap<String, String>();
            params.put("sessionId", getSessionId());
            addData(params);
        }
        super.afterEventExecuted(event);
    }

    @Override
    protected Set<String> getPermanentData() {
        // A new set is built on each call, holding only the product_id key.
        HashSet<String> ids = new HashSet<String>();
        // сохраняем ссылку на продукт, для которого идет операция
        ids.add("product_id");
        return ids;
    }

    @Override
    protected void generateProcessTimeout() {
        Logger.d("AbsPrc", "new process timeout code: " + getCode() + " resultIds: " + getResultId());
        // таймаут процесса определяется типом продукта, кодом и результатом процесса
        switch (mType) {
            // Only transport products get a process timeout. Any other type, including
            // TYPE_UNKNOWN, leaves mProcessTimeout unchanged and registers nothing.
            case TYPE_TRANSPORT:
                Timeout timeout = TransportProcessTimeout.find(getCode(), getResultId());
                // find can return null when no timeout matches the code and result id pair; in
                // that case nothing is registered.
                if (timeout != null) {
                    mProcessTimeout = timeout;
                    // The listener receives the timeout under the timeout's own type, together
                    // with the current session id.
                    mTimeoutStateListener.addTimeout(mProcessTimeout.getTimeoutType(), mProcessTimeout, getSessionId());
                    Logger.d("AbsPrc", "new process timeout: " + mProcessTimeout);
                }
                break;
        }
    }

    @Override
    public boolean isSuccess() {
        // The dummy code that replaced a termination code counts as a failure before the base
        // check runs.
        if (getCode() == ClientStatusCode.DUMMY_RESPONSE_CODE) {
            return false;
        }
        return super.isSuccess();
    }
}
