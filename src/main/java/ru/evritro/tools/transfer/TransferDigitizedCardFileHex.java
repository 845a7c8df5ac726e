/*
 * Text-keyed counterpart of TransferDigitizedCardFile: it holds the card identifier as a String,
 * alongside the two flags, the BL and MPP profile objects in their Hex form, and LDE and MK
 * objects. Either constructor fills only the identifier, the flags and the two profiles. The
 * byte-array constructor hexifies the identifier with HexString.hexify and delegates to the String
 * constructor.
 */
package ru.evritro.tools.transfer;

import ru.telvilor.innovation.tsm.smartcard.utils.HexString;

public class TransferDigitizedCardFileHex {

    private String DC_ID;
    private boolean CL_Supported;
    private boolean RP_Supported;
    private TransferCardProfileBLHex DC_CP_BL;
    private TransferMPPCardProfileHex DC_CP_MPP;

    /**
     * Both constructors leave these null; only setDC_CP_LDE and setDC_CP_MK assign them, so their
     * getters return null until then.
     */
    private TransferDcCpLdeHex DC_CP_LDE;
    private TransferDcCpMkHex DC_CP_MK;

    /**
     * Stores the arguments as given; clSopported goes to CL_Supported.
     */
    public TransferDigitizedCardFileHex(String dcID, boolean clSopported, boolean rpSupported, TransferCardProfileBLHex dccpBL, TransferMPPCardProfileHex dccpMPP) {
        this.DC_ID = dcID;
        this.CL_Supported = clSopported;
        this.RP_Supported = rpSupported;
        this.DC_CP_BL = dccpBL;
        this.DC_CP_MPP = dccpMPP;
    }

    /**
     * Converts only the identifier; the flags and profile objects pass through unchanged.
     */
    public TransferDigitizedCardFileHex(byte[] dcID, boolean clSopported, boolean rpSupported, TransferCardProfileBLHex dccpBL, TransferMPPCardProfileHex dccpMPP) {
        this(HexString.hexify(dcID), clSopported, rpSupported, dccpBL, dccpMPP);
    }

    public TransferCardProfileBLHex getDC_CP_BL() {
        return DC_CP_BL;
    }

    public TransferDcCpLdeHex getDC_CP_LDE() {
        return DC_CP_LDE;
    }

    public TransferDcCpMkHex getDC_CP_MK() {
        return DC_CP_MK;
    }

    public TransferMPPCardProfileHex getDC_CP_MPP() {
        return DC_CP_MPP;
    }

    public String getDC_ID() {
        return DC_ID;
    }

    public boolean isCL_Supported() {
        return CL_Supported;
    }

    public boolean isRP_Supported() {
        return RP_Supported;
    }

    public void setCL_Supported(boolean CL_Supported) {
        this.CL_Supported = CL_Supported;
    }

    public void setDC_CP_BL(TransferCardProfileBLHex DC_CP_BL) {
        this.DC_CP_BL = DC_CP_BL;
    }

    public void setDC_CP_LDE(TransferDcCpLdeHex DC_CP_LDE) {
        this.DC_CP_LDE = DC_CP_LDE;
    }

    public void setDC_CP_MK(TransferDcCpMkHex DC_CP_MK) {
        this.DC_CP_MK = DC_CP_MK;
    }

    public void setDC_CP_MPP(TransferMPPCardProfileHex DC_CP_MPP) {
        this.DC_CP_MPP = DC_CP_MPP;
    }

    public void setDC_ID(String DC_ID) {
        this.DC_ID = DC_ID;
    }

    public void setRP_Supported(boolean RP_Supported) {
        this.RP_Supported = RP_Supported;
    }
}
