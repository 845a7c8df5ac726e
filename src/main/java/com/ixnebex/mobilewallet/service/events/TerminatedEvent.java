/*
 * A verification event reporting PROCESS_FINISHED for a session and request; execute only runs the
 * inherited verification step.
 */
package com.ixnebex.mobilewallet.service.events;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;

public class TerminatedEvent extends VerificationEvent {

    public TerminatedEvent(String sessionId, String requestId) {
        // The constructor takes the session id first but passes the request id first to super.
        super(CommonContentResponseCode.PROCESS_FINISHED, requestId, sessionId);
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return CommonContentResponseCode.PROCESS_FINISHED;
    }
    
    @Override
    public ServerResponse execute() throws Exception {
        return super.execute();
    }
}
