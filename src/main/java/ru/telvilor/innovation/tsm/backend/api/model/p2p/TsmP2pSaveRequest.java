/*
 * Setter-only body naming a card by a PAN fragment and its expiry month and year, all as strings;
 * the server's cardUid for it comes back in TsmP2pSaveResponse.
 */
package ru.telvilor.innovation.tsm.backend.api.model.p2p;

/**
 * Saves a card on the server for later transfers.
 */
public class TsmP2pSaveRequest {

    private String fromPanFragment;
    private String expMonth;
    private String expYear;

    public void setFromPanFragment(String fromPanFragment) {
        this.fromPanFragment = fromPanFragment;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }
}
