/*
 * Tells the server whether storing a transport ticket succeeded. The constructor turns the session
 * id, success flag and failure reason into JSON and passes it to both setData and init. execute
 * later resolves the full address and lets the parent class send it.
 */
package com.ixnebex.mobilewallet.service.events.topup;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.events.AbstractBackgroundEvent;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import ru.telvilor.innovation.tsm.backend.api.model.plastic.FinishTicketStoringRequest;

public class TransportTickedStoredEvent extends AbstractBackgroundEvent {

    private static final String PUT_URL = "/wallet-admin/api/wallet/plastic_update/ticket_was_stored";

    public TransportTickedStoredEvent(String sessionId, boolean success, String errorMessage) {

        FinishTicketStoringRequest finish = new FinishTicketStoringRequest();
        finish.setSessionId(sessionId);
        finish.setSuccess(success);
        finish.setFailReason(errorMessage);

        String json = GsonInstance.getGson().toJson(finish);

        setData(json.getBytes());

        init(PUT_URL,json);

    }

    @Override
    public ServerResponse execute() throws Exception {
        // The address is resolved each time the event runs, not when it is built.
        POST_URL = WalletService.getUrl(PUT_URL);
        return super.execute();
    }
}
