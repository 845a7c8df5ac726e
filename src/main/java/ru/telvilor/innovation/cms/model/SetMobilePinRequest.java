/*
 * Immutable request setting a mobile PIN for one wallet's profile.
 */
package ru.telvilor.innovation.cms.model;

public class SetMobilePinRequest extends ProfileRequest {

    private String mobilePin;

    private String walletUid;

    /**
     * All three parameters are Strings, so swapped arguments compile silently and the order must
     * be kept.
     */
    public SetMobilePinRequest(String walletUid, String reference, String mobilePin) {
        super(reference);

        this.mobilePin = mobilePin;
        this.walletUid = walletUid;
    }

    public String getMobilePin() {
        return mobilePin;
    }

    public String getWalletUid() {
        return walletUid;
    }
}
