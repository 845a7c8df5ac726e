/*
 * Base for processes that run a chain of locally executed events. Each event may name a next
 * event, which is queued, and the process finishes when a step has none. Subclasses decide through
 * isFatalError which error codes stop the chain at once.
 */
package com.ixnebex.mobilewallet.service.processes;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.TimeoutState;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;

public abstract class LocalAsyncProcess extends AbstractProcess {

    public LocalAsyncProcess(EventLooper looper, ServiceResultId resultId, TimeoutStateListener timeoutStateListener) {
        super(looper, resultId, timeoutStateListener);
    }

    @Override
    protected boolean isStart() {
        return true;
    }

    @Override
    protected boolean isValuable(ContentResponseCode crc) {
        return true;
    }

    @Override
    protected void afterEventExecuted(Event event) {
        Logger.d("LocalAsyncProcess", " event: " + event + "\n process_code: " + getCode() + "\n event_code:" + event.getResponseCode());
        Event nextEvent = event.getNextEvent();
        setCode(event.getResponseCode());
        // A non-fatal error does not stop the chain: when a next event exists the chain moves on,
        // and only an error on the last step ends the process with an exception.
        if (event.getResponseCode().isError() && isFatalError(event.getResponseCode())) {
            finishProcessWithException(event.getResponseCode());
        } else if (nextEvent != null) {
            pushEvent(nextEvent);
            if (!event.isForceSuccess()) {
                // report progress under the step's own result id, then restore the main one
                ServiceResultId mainResult = getResultId();
                setResultId(event.getResultCode());
                processInProgress();
                setResultId(mainResult);
            }
        } else if (event.getResponseCode().isError()) {
            finishProcessWithException(event.getResponseCode());
        } else {
            setTimeoutState(TimeoutState.VERY_LONG_PASSIVE);
            setCode(event.getResponseCode());
            // The finished process reports the last step's result id, not the one it was created
            // with.
            setResultId(event.getResultCode());
            setState(2);
            processFinished();
        }

    }

    protected abstract boolean isFatalError(ContentResponseCode responseCode);
}
