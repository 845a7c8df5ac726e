/*
 * Sends a peer-to-peer card transfer request to the wallet admin server and turns the JSON reply
 * into a protocol message. The constructor hands the card, amount and currency details to
 * AbstractP2PEvent. On each run, execute builds the full address from the request path into the
 * inherited POST_URL before it calls sendRequest. createFormattedResponse then parses the body
 * with the shared Gson instance and copies the error message and transfer id into the message's
 * string params.
 */
package com.ixnebex.mobilewallet.service.events.p2p;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleResponse;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pTransferRequestResponse;

public class RequestP2PTransferEvent extends AbstractP2PEvent {

    /**
     * Relative path only; execute passes it through getUrl and stores the result in POST_URL.
     */
    private static final String PUT_URL = "/wallet-admin/api/wallet/p2p/request";

    public RequestP2PTransferEvent(final String serviceReference,
                                   final String PAN,
                                   final String expiryMonth,
                                   final String expiryYear,
                                   final String CVV,
                                   final String amount,
                                   final String currency) {
        super(serviceReference,
                PAN,
                expiryMonth,
                expiryYear,
                CVV,
                amount,
                currency);
    }

    @Override
    public ServerResponse execute() throws Exception {
        // Assigned on every execute and before sendRequest, so the inherited field holds this
        // event's address when the request goes out.
        POST_URL = getUrl(PUT_URL);
        return sendRequest();
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.P2P_TRANSFER_RESULT;
    }

    @Override
    protected BinaryProtocolMessage createFormattedResponse(SimpleResponse response) {
        // The body bytes are decoded with the platform default charset. Gson returns null for an
        // empty body, which is why the null check follows.
        final TsmP2pTransferRequestResponse clientResponse = GsonInstance.getGson().fromJson(new String(response.getBody()), TsmP2pTransferRequestResponse.class);
        if (clientResponse != null) {
            // Params hold strings only, so the numeric transfer id is turned into a string with
            // String.valueOf on the next line.
            clientResponse.addParam("errorMessage", clientResponse.getErrorMessage());
            clientResponse.addParam("transferId", String.valueOf(clientResponse.getTransferId()));
        }
        // May be null when the body held no JSON object.
        return clientResponse;
    }
}
