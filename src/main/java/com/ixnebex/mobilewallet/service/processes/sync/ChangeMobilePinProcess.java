/*
 * Defines a SyncProcess subtype with no behavior of its own: its constructor passes the event
 * looper, result id and timeout listener to SyncProcess unchanged, so every step of the run comes
 * from SyncProcess.
 */
package com.ixnebex.mobilewallet.service.processes.sync;

import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.processes.SyncProcess;
import com.ixnebex.mobilewallet.service.processes.TimeoutStateListener;
import com.ixnebex.mobilewallet.types.ServiceResultId;

public class ChangeMobilePinProcess extends SyncProcess {

    public ChangeMobilePinProcess(EventLooper looper,
                                  ServiceResultId results,
                                  TimeoutStateListener listener) {
        super(looper, results, listener);
    }
}
