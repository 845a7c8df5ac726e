/*
 * Runs an asynchronous process that starts only for certain response codes. isStart reads the
 * current code and returns true for exactly eight client status codes covering changes, reminders,
 * resets and first-time settings of personal credentials.
 */
package com.ixnebex.mobilewallet.service.processes.sync.wallet;

import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.processes.AsyncProcess;
import com.ixnebex.mobilewallet.service.processes.TimeoutStateListener;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;

public class ChangePersoDataProcess extends AsyncProcess {


    public ChangePersoDataProcess(EventLooper looper, ServiceResultId results, TimeoutStateListener listener) {
        super(looper, results, listener);
    }

    @Override
    protected boolean isStart() {
        ContentResponseCode code = getCode();
        // Codes are matched by reference; any other code, including null, makes isStart false, and
        // the order of the checks does not change the result.
        return     code == ClientStatusCode.CHANGE_EMAIL
                || code == ClientStatusCode.CHANGE_PASSWORD
                || code == ClientStatusCode.CHANGE_SECRET_ANSWER
                || code == ClientStatusCode.REMIND_PASSWORD
                || code == ClientStatusCode.REMIND_SECRET_ANSWER
                || code == ClientStatusCode.RESET_COUNTER
                || code == ClientStatusCode.SET_PASSWORD
                || code == ClientStatusCode.SET_SECRET_ANSWER;
    }
}
