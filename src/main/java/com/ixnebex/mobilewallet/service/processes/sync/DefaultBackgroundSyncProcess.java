/*
 * Runs a sync process that seeds itself with a background event and lends its own parameters to
 * such events. startProcess queues an AbstractBackgroundEvent when the queue is empty and then
 * hands off to SyncProcess. Before each background event runs, beforeEventExecution attaches this
 * object as the event's data interface, so the event can read process params through
 * getValueByKey. Each wake-up wait first pauses for up to 30 seconds.
 */
package com.ixnebex.mobilewallet.service.processes.sync;

import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.events.AbstractBackgroundEvent;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.service.events.ProcessDataInterface;
import com.ixnebex.mobilewallet.service.processes.SyncProcess;
import com.ixnebex.mobilewallet.service.processes.TimeoutStateListener;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import java.util.concurrent.TimeUnit;

/**
 * Basic processor for background sync processes; supplies the process params to background events.
 */
public class DefaultBackgroundSyncProcess extends SyncProcess implements ProcessDataInterface {


    public DefaultBackgroundSyncProcess(EventLooper looper, ServiceResultId result, TimeoutStateListener listener) {
        super(looper, result, listener);
    }

    @Override
    public synchronized void startProcess() {
        // The seed event is added only when the queue is empty, so a process that already holds
        // events starts with those and gets no extra background event.
        if (empty()) {
            pushEvent(new AbstractBackgroundEvent());
        }
        super.startProcess();
    }

    @Override
    protected boolean isStart() {
        return false;
    }

    @Override
    protected Event beforeEventExecution(Event event) {
        // Only AbstractBackgroundEvent instances get the data interface; other events pass through
        // to the superclass unchanged.
        if (event instanceof AbstractBackgroundEvent) {
            ((AbstractBackgroundEvent) event).setDataInterface(this);
        }
        return super.beforeEventExecution(event);
    }

    @Override
    public String getValueByKey(String key) {
        // The stored value is cast to String, so a key that holds a value of another type throws
        // ClassCastException rather than returning it.
        return (String) getParams().get(key);
    }

    @Override
    public boolean isStartAfterRestoration() {
        return true;
    }

    @Override
    protected synchronized void waitForWakeUp() throws InterruptedException {
        // Blocks on this object's monitor for up to 30000 ms, returning sooner if notified, before
        // the superclass wait runs; the method is synchronized because wait needs the monitor.
        wait(TimeUnit.SECONDS.toMillis(30));
        super.waitForWakeUp();
    }
}
