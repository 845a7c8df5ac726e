/*
 * Service process for product termination. It is tied to the PRODUCT_TERMINATION_RESULT result id
 * and starts only on the TERMINATE_PRODUCT code.
 */
package com.ixnebex.mobilewallet.service.processes.async.service;

import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.processes.TimeoutStateListener;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;

public class ServiceTerminationProcess extends ServiceProcess {

    public ServiceTerminationProcess(EventLooper eventLooper, TimeoutStateListener timeoutStateListener) {
        super(eventLooper, ServiceResultId.PRODUCT_TERMINATION_RESULT, timeoutStateListener);
    }

    @Override
    protected boolean isStart() {
        return getCode() == ClientStatusCode.TERMINATE_PRODUCT;
    }

    @Override
    protected boolean isValuable(ContentResponseCode contentResponseCode) {
        // The argument is ignored: any code counts as valuable exactly when the current code is
        // TERMINATE_PRODUCT.
        return isStart();
    }

}
