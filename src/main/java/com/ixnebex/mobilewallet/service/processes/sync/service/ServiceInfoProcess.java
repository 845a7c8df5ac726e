/*
 * Runs a sync process that flushes data only when its params carry an update request.
 */
package com.ixnebex.mobilewallet.service.processes.sync.service;

import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.processes.SyncProcess;
import com.ixnebex.mobilewallet.service.processes.TimeoutStateListener;
import com.ixnebex.mobilewallet.types.ServiceResultId;

public class ServiceInfoProcess extends SyncProcess {

    public ServiceInfoProcess(EventLooper looper, ServiceResultId results, TimeoutStateListener listener) {
        super(looper, results, listener);
    }

    @Override
    protected void flushData() {
        // Boolean.parseBoolean returns true only for "true" in any letter case, so "TRUE" flushes,
        // while "yes", a missing key (null) or null params skip the flush.
        if ( getParams() != null && Boolean.parseBoolean((String) getParams().get("extra_need_update_product"))) {
            super.flushData();
        }
    }
}
