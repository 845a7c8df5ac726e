package ru.telvilor.innovation.tsm.backend.api.model.p2p;

import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

/**
 * The uid the server saved a card under.
 */
public class TsmP2pSaveResponse extends ClientResponse {

    private String cardUid;

    public String getCardUid() {
        return cardUid;
    }
}
