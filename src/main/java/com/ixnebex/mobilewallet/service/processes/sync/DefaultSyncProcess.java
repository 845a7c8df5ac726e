/*
 * Runs a sync process that switches the looper's transport after each event. A SWITCH_TO_HTTP
 * response turns socket events off, SWITCH_TO_TCP turns them on, and any other code leaves the
 * setting as it was; the superclass post-processing then runs in every case.
 */
package com.ixnebex.mobilewallet.service.processes.sync;

import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.service.processes.SyncProcess;
import com.ixnebex.mobilewallet.service.processes.TimeoutStateListener;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;

public class DefaultSyncProcess extends SyncProcess {


    public DefaultSyncProcess(EventLooper looper, ServiceResultId result, TimeoutStateListener listener) {
        super(looper, result, listener);
    }

    @Override
    protected void afterEventExecuted(Event event) {
        // Codes are compared by reference, so only those exact constant instances trigger a
        // switch.
        if (event.getResponseCode() == CommonContentResponseCode.SWITCH_TO_HTTP) {
            mLooper.setSocketEvents(false);
        } else if (event.getResponseCode() == CommonContentResponseCode.SWITCH_TO_TCP) {
            mLooper.setSocketEvents(true);
        }
        super.afterEventExecuted(event);
    }

    @Override
    public synchronized void setCode(ContentResponseCode code) {
        mCode = code;
    }
}
