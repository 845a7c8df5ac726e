package ru.telvilor.innovation.tsm.backend.api.model.p2p;

import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

/**
 * The id of a started transfer, or the server's error message.
 */
public class TsmP2pTransferRequestResponse extends ClientResponse {

    private Long transferId;
    private String errorMessage;

    public Long getTransferId() {
        return transferId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
