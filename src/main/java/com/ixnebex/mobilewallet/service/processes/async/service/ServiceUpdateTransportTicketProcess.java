/*
 * Async process for updating a transport ticket. It extends AsyncProcess directly, so the
 * ServiceProcess event overrides do not apply, and it takes its result id from the caller. It
 * starts only on the UPDATE_TRANSPORT_TICKET code.
 */
package com.ixnebex.mobilewallet.service.processes.async.service;

import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.processes.AsyncProcess;
import com.ixnebex.mobilewallet.service.processes.TimeoutStateListener;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.plastic.PlasticUpdateResponseCode;

public class ServiceUpdateTransportTicketProcess extends AsyncProcess {

    public ServiceUpdateTransportTicketProcess(EventLooper eventLooper, ServiceResultId serviceResultId, TimeoutStateListener timeoutStateListener) {
        super(eventLooper, serviceResultId, timeoutStateListener);
    }
    
    @Override
    protected boolean isStart() {
        return getCode() == ClientStatusCode.UPDATE_TRANSPORT_TICKET;
    }

    @Override
    protected boolean isValuable(ContentResponseCode contentResponseCode) {
        // Only the success code for getting a new ticket image is valuable. The start code itself
        // is not, unlike the processes whose isValuable defers to isStart.
        return contentResponseCode ==
                PlasticUpdateResponseCode.PLASTIC_UPDATE_GET_NEW_TICKET_IMAGE_SUCCESS;
    }
}
