/*
 * Holds one digitized card's raw identifier, two support flags and its BL and MPP card profile
 * transfer objects, with plain getters and setters and no conversion or checking.
 */
package ru.evritro.tools.transfer;

public class TransferDigitizedCardFile {

    private byte[] dcID;
    private boolean clSupported;
    private boolean rpSupported;
    private TransferCardProfileBL dccpBL;
    private TransferMPPCardProfile dccpMPP;

    /**
     * The parameter clSopported is stored in clSupported. The only constructor needs all five
     * values, so an empty instance cannot be created and filled through setters.
     */
    public TransferDigitizedCardFile(byte[] dcID, boolean clSopported, boolean rpSupported, TransferCardProfileBL dccpBL, TransferMPPCardProfile dccpMPP) {
        this.dcID = dcID;
        this.clSupported = clSopported;
        this.rpSupported = rpSupported;
        this.dccpBL = dccpBL;
        this.dccpMPP = dccpMPP;
    }

    public byte[] getDcID() {
        return dcID;
    }

    public TransferCardProfileBL getDccpBL() {
        return dccpBL;
    }

    public TransferMPPCardProfile getDccpMPP() {
        return dccpMPP;
    }

    public boolean isClSupported() {
        return clSupported;
    }

    public boolean isRpSupported() {
        return rpSupported;
    }

    public void setClSupported(boolean clSupported) {
        this.clSupported = clSupported;
    }

    /**
     * Stores the array reference as given, so later changes to the caller's array show through
     * getDcID.
     */
    public void setDcID(byte[] dcID) {
        this.dcID = dcID;
    }

    public void setDccpBL(TransferCardProfileBL dccpBL) {
        this.dccpBL = dccpBL;
    }

    public void setDccpMPP(TransferMPPCardProfile dccpMPP) {
        this.dccpMPP = dccpMPP;
    }

    public void setRpSupported(boolean rpSupported) {
        this.rpSupported = rpSupported;
    }
}
