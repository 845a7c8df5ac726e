/*
 * Pairs a raw identifier with its parsed TransferDigitizedCardSUK content; only the constructor
 * sets the fields, and getters expose them.
 */
package ru.evritro.tools.transfer;

public class TransferDcSuk {

    private byte[] dcSukId;
    private TransferDigitizedCardSUK dcSukContent;

    public TransferDcSuk(byte[] dcSukId, TransferDigitizedCardSUK dcSukContent) {
        this.dcSukId = dcSukId;
        this.dcSukContent = dcSukContent;
    }

    public TransferDigitizedCardSUK getDcSukContent() {
        return dcSukContent;
    }

    public byte[] getDcSukId() {
        return dcSukId;
    }

}
