/*
 * Runs a sync process whose flushData step does nothing, so whatever SyncProcess would do at that
 * step is skipped while the rest of the run is left to SyncProcess.
 */
package com.ixnebex.mobilewallet.service.processes.sync;

import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.processes.SyncProcess;
import com.ixnebex.mobilewallet.service.processes.TimeoutStateListener;
import com.ixnebex.mobilewallet.types.ServiceResultId;

public class IgnorableSyncProcess extends SyncProcess {


    public IgnorableSyncProcess(EventLooper looper, ServiceResultId result, TimeoutStateListener listener) {
        super(looper, result, listener);
    }

    @Override
    protected void flushData() {

    }
}
