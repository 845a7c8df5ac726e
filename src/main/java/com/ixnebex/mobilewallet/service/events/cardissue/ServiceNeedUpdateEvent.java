/*
 * Creates a verification event carrying SERVICE_NEED_UPDATE, passing the verification UID before
 * the session ID to the parent constructor.
 */
package com.ixnebex.mobilewallet.service.events.cardissue;

import com.ixnebex.mobilewallet.service.events.VerificationEvent;

import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;

public class ServiceNeedUpdateEvent extends VerificationEvent {

    public ServiceNeedUpdateEvent(String sessionId, String verificationUid) {
        super(ServiceResponseCode.SERVICE_NEED_UPDATE, verificationUid, sessionId);
    }

}
