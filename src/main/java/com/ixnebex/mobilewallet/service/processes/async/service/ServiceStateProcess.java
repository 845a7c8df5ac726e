/*
 * Service process for card state operations, with the result id chosen by the caller. It starts on
 * card activation, card state, card blocking or service state change codes, and it treats only
 * card blocking as valuable.
 */
package com.ixnebex.mobilewallet.service.processes.async.service;

import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.processes.TimeoutStateListener;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;

public class ServiceStateProcess extends ServiceProcess {
    public ServiceStateProcess(EventLooper eventLooper, ServiceResultId serviceResultId, TimeoutStateListener timeoutStateListener) {
        super(eventLooper, serviceResultId, timeoutStateListener);
    }

    @Override
    protected boolean isStart() {
        return getCode() == ClientStatusCode.CARD_ACTIVATION || getCode() == ClientStatusCode.CARD_STATE ||
                getCode() == ClientStatusCode.CARD_BLOCKING || getCode() == ClientStatusCode.CHANGE_SERIVICE_STATE;
    }

    @Override
    protected boolean isValuable(ContentResponseCode contentResponseCode) {
        // The check uses the passed code, not the current one. Activation, state and state-change
        // codes are never valuable, even though they start the process.
        if (contentResponseCode == ClientStatusCode.CARD_BLOCKING) {
            return true;
        }
        return false;
    }
}
