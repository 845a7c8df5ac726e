package ru.telvilor.innovation.tsm.smartcard.utils.apdu;

/**
 * An APDU's data field; subclasses add the header or status word around it.
 */
public abstract class APDU {

    protected byte[] data;

    protected APDU(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public abstract byte[] toArray();
}
