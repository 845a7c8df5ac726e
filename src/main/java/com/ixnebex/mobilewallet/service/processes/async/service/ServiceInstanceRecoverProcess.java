/*
 * Service process tied to the RECOVER_SERVICE_INSTANCE result id. Its start check passes only when
 * the current code is the RECOVER_SERVICE_INSTANCE client status.
 */
package com.ixnebex.mobilewallet.service.processes.async.service;

import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.processes.TimeoutStateListener;
import com.ixnebex.mobilewallet.types.ServiceResultId;

public class ServiceInstanceRecoverProcess extends ServiceProcess {
    public ServiceInstanceRecoverProcess(EventLooper eventLooper, TimeoutStateListener timeoutStateListener) {
        // The result id is fixed here, so callers supply only the looper and the timeout listener.
        super(eventLooper, ServiceResultId.RECOVER_SERVICE_INSTANCE, timeoutStateListener);
    }

    @Override
    protected boolean isStart() {
        return getCode() == ClientStatusCode.RECOVER_SERVICE_INSTANCE;
    }
}
