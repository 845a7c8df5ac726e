/*
 * Defines a SyncProcess subtype with no overrides; it only passes the looper, result id and
 * listener to the SyncProcess constructor.
 */
package com.ixnebex.mobilewallet.service.processes.sync.service;

import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.processes.SyncProcess;
import com.ixnebex.mobilewallet.service.processes.TimeoutStateListener;
import com.ixnebex.mobilewallet.types.ServiceResultId;

public class SyncServiceStateProcess extends SyncProcess {


    public SyncServiceStateProcess(EventLooper looper, ServiceResultId results, TimeoutStateListener listener) {
        super(looper, results, listener);
    }


}
