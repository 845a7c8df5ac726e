/*
 * Holds the alternate-AID part of a contactless card profile as byte arrays, kept by reference
 * exactly as the constructor received them. Every getter except getGPO_Response returns the stored
 * array itself, so writing into a returned array changes the profile. After wipe, every getter
 * returns null.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.profile;

import java.util.Arrays;

import ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.common.Wipeable;

/**
 * <p>The application answered under the alternate AID.</p>
 * Every part may be null.
 */
public class AlternateContactlessPaymentData implements Wipeable {

    private byte[] AID;
    private byte[] paymentFCI;
    private byte[] GPO_Response;
    private byte[] CIAC_Decline;
    private byte[] CVR_MaskAnd;

    public AlternateContactlessPaymentData(byte[] AID, byte[] paymentFCI, byte[] GPO_Response,
                                           byte[] CIAC_Decline, byte[] CVR_MaskAnd) {
        this.AID = AID;
        this.paymentFCI = paymentFCI;
        this.GPO_Response = GPO_Response;
        this.CIAC_Decline = CIAC_Decline;
        this.CVR_MaskAnd = CVR_MaskAnd;
    }

    public byte[] getAID() {
        return AID;
    }

    public byte[] getPaymentFCI() {
        return paymentFCI;
    }

    /**
     * A copy: the GPO answer gets the transaction's AIP written into it.
     */
    public byte[] getGPO_Response() {
        return GPO_Response == null ? null : GPO_Response.clone();
    }

    public byte[] getCIAC_Decline() {
        return CIAC_Decline;
    }

    public byte[] getCVR_MaskAnd() {
        return CVR_MaskAnd;
    }

    @Override
    public void wipe() {
        // Zeroing clears the bytes themselves. Dropping the references alone would leave them in
        // memory and in any array the constructor's caller still holds. Null parts are skipped, so
        // a partly filled block can be wiped, and a second wipe finds only nulls.
        for (byte[] array : new byte[][]{AID, paymentFCI, GPO_Response, CIAC_Decline, CVR_MaskAnd}) {
            if (array != null) {
                Arrays.fill(array, (byte) 0x00);
            }
        }
        AID = null;
        paymentFCI = null;
        GPO_Response = null;
        CIAC_Decline = null;
        CVR_MaskAnd = null;
    }
}
