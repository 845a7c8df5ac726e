/*
 * Immutable bundle of what profile creation needs: wallet, reference, profile, applet instance,
 * card data and PIN.
 */
package ru.telvilor.innovation.cms.model;

import ru.telvilor.innovation.tsm.crypto.model.SecurableValue;

public class CreateProfileRequest extends ProfileRequest {

    /**
     * The chip data and PAN are SecurableValue fields, while the mobile PIN stays a plain String.
     */
    private String walletUid;

    private String instanceAid;

    private SecurableValue chipDataContactless;

    private SecurableValue pan;

    private String mobilePin;

    private String profile;

    /**
     * The parameter order differs from the field order: walletUid comes first, then reference and
     * profile. Because five of the parameters are Strings, swapping two of them still compiles, so
     * call sites must follow this order exactly.
     */
    public CreateProfileRequest(String walletUid ,String reference, String profile, String instanceAid, SecurableValue chipDataContactless, SecurableValue pan, String mobilePin) {
        super(reference);

        this.walletUid = walletUid;
        this.instanceAid = instanceAid;
        this.chipDataContactless = chipDataContactless;
        this.pan = pan;
        this.mobilePin = mobilePin;
        this.profile = profile;
    }

    public SecurableValue getChipDataContactless() {
        return chipDataContactless;
    }

    public String getInstanceAid() {
        return instanceAid;
    }

    public String getMobilePin() {
        return mobilePin;
    }

    public SecurableValue getPan() {
        return pan;
    }

    public String getProfile() {
        return profile;
    }

    public String getWalletUid() {
        return walletUid;
    }
}
