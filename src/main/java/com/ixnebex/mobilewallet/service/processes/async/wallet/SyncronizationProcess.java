/*
 * Async process tied to the SYNCHRONIZATION_RESULT result id and started only by the SYNCHRONIZE
 * code. It extends AsyncProcess directly rather than ServiceProcess.
 */
package com.ixnebex.mobilewallet.service.processes.async.wallet;

import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.processes.AsyncProcess;
import com.ixnebex.mobilewallet.service.processes.TimeoutStateListener;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationInfoContentResponseCode;

public class SyncronizationProcess extends AsyncProcess {

    public SyncronizationProcess(EventLooper eventLooper, TimeoutStateListener timeoutStateListener) {
        super(eventLooper, ServiceResultId.SYNCHRONIZATION_RESULT, timeoutStateListener);
    }

    @Override
    protected boolean isStart() {
        return getCode() == ClientStatusCode.SYNCHRONIZE;
    }

    @Override
    protected boolean isValuable(ContentResponseCode contentResponseCode) {
        // isStart ignores the argument, so while the current code is SYNCHRONIZE every code counts
        // as valuable. Otherwise only the offline meta info, reissue request info and delivery
        // request info codes count.
        return isStart() ||
                contentResponseCode == ApplicationInfoContentResponseCode.OFFLINE_META_INFO ||
                contentResponseCode == ApplicationInfoContentResponseCode.REISSUE_REQUEST_INFO ||
                contentResponseCode == ApplicationInfoContentResponseCode.DELIVERY_REQUEST_INFO;
    }
}
