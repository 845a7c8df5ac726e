/*
 * Local event chain that treats no error code as fatal and whose flushData does nothing.
 */
package com.ixnebex.mobilewallet.service.processes;

import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;

public class SecureSessionProcess extends LocalAsyncProcess {

    public SecureSessionProcess(EventLooper looper, ServiceResultId resultId, TimeoutStateListener timeoutStateListener) {
        super(looper, resultId, timeoutStateListener);
    }

    /**
     * Because this returns false, an error ends the process only when the failing step has no next
     * event.
     */
    @Override
    protected boolean isFatalError(ContentResponseCode responseCode) {
        return false;
    }

    @Override
    protected void flushData() {

    }

}
