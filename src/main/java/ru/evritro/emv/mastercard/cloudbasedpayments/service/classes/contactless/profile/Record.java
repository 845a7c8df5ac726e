package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.profile;

import java.util.Arrays;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.common.Wipeable;

/**
 * <p>One record of the card's files, answered as-is to READ RECORD.</p>
 * The SFI is kept in READ RECORD P2 form (SFI << 3 | 4), e.g. 14 for SFI 2.
 */
public class Record implements Wipeable {

    private byte recordNumber;
    private byte SFI;
    private byte[] recordValue;

    public Record(byte recordNumber, byte SFI, byte[] recordValue) {
        this.recordNumber = recordNumber;
        this.SFI = SFI;
        this.recordValue = recordValue;
    }

    public byte getRecordNumber() {
        return recordNumber;
    }

    public byte getSFI() {
        return SFI;
    }

    public byte[] getRecordValue() {
        return recordValue;
    }

    @Override
    public void wipe() {
        if (recordValue != null) {
            Arrays.fill(recordValue, (byte) 0x00);
            recordValue = null;
        }
        recordNumber = 0;
        SFI = 0;
    }
}
