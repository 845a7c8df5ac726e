/*
 * Async process tied to the SERVICE_RECOVERY_LIST result id. Its start check passes only for the
 * SERVICE_RECOVERY_LIST client code. It extends AsyncProcess directly, so the ServiceProcess event
 * overrides do not apply to it.
 */
package com.ixnebex.mobilewallet.service.processes.async.service;

import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.processes.AsyncProcess;
import com.ixnebex.mobilewallet.service.processes.TimeoutStateListener;
import com.ixnebex.mobilewallet.types.ServiceResultId;

public class ServiceRecoveryListProcess extends AsyncProcess {

    public ServiceRecoveryListProcess(EventLooper eventLooper, TimeoutStateListener timeoutStateListener) {
        super(eventLooper, ServiceResultId.SERVICE_RECOVERY_LIST, timeoutStateListener);
    }

    @Override
    protected boolean isStart() {
        return getCode() == ClientStatusCode.SERVICE_RECOVERY_LIST;
    }
}
