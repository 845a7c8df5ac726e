/*
 * Holds a text identifier and a TransferDigitizedCardSukContentHex, and converts both into a
 * TransferDcSuk through createInstanceTransferDcSuk. The fields are filled either by the
 * two-argument constructor or by the no-argument constructor plus setters.
 */
package ru.evritro.tools.transfer;

import ru.telvilor.innovation.tsm.smartcard.utils.HexString;

public class TransferDcSukHex {

    private String DC_SUK_ID;
    private TransferDigitizedCardSukContentHex DC_SUK_CONTENT;

    public TransferDcSukHex() {
    }

    public TransferDcSukHex(String DC_SUK_ID, TransferDigitizedCardSukContentHex DC_SUK_CONTENT) {
        this.DC_SUK_ID = DC_SUK_ID;
        this.DC_SUK_CONTENT = DC_SUK_CONTENT;
    }

    /**
     * The content's bytes go through TransferDigitizedCardSUK.valueOf, which throws a
     * TransferException unless they are exactly 116 bytes long. DC_SUK_CONTENT must be non-null.
     */
    public TransferDcSuk createInstanceTransferDcSuk() throws TransferException {
        return new TransferDcSuk(HexString.parseHexString(DC_SUK_ID), TransferDigitizedCardSUK.valueOf(DC_SUK_CONTENT.getBytes()));
    }

    public TransferDigitizedCardSukContentHex getDC_SUK_CONTENT() {
        return DC_SUK_CONTENT;
    }

    public String getDC_SUK_ID() {
        return DC_SUK_ID;
    }

    public void setDC_SUK_CONTENT(TransferDigitizedCardSukContentHex DC_SUK_CONTENT) {
        this.DC_SUK_CONTENT = DC_SUK_CONTENT;
    }

    public void setDC_SUK_ID(String DC_SUK_ID) {
        this.DC_SUK_ID = DC_SUK_ID;
    }

}
