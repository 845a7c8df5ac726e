package ru.telvilor.innovation.tsm.backend.api.model.p2p;

/**
 * Removes a saved card from the server.
 */
public class TsmP2pDropRequest {

    private String cardUid;

    public TsmP2pDropRequest(String cardUid) {
        this.cardUid = cardUid;
    }
}
