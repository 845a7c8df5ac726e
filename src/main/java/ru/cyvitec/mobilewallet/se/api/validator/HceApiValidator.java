/*
 * Checks the host card emulation API. It first confirms that the device reports the HCE system
 * feature, unless told to skip this. It then runs the inherited class, method and instance checks
 * for NfcAdapter, HostApduService and OffHostApduService, in that order.
 */
package ru.cyvitec.mobilewallet.se.api.validator;

import android.content.Context;

import ru.cyvitec.mobilewallet.se.api.utils.Logger;

public class HceApiValidator extends ApiValidator{

    public static final String SE_API_HCE = "hce";

    private static final String CLASS_TAG = "HceApiValidator";
    public static final String FEATURE_HCE = "android.hardware.nfc.hce";
    private ClassValidator[] mValidators;
    private boolean mSkipHceFeatureCheck = false;

    /**
     * The no-argument form marks the API as common and keeps the feature check.
     */
    public HceApiValidator() {
        super(true);

        mValidators = new ClassValidator[]{
                new BaseNfcAdapterValidator(),
                new HostApduServiceValidator(),
                new OffHostApduServiceValidator()
        };
    }

    public HceApiValidator(boolean isCommonApi, boolean skipHceFeatureCheck) {
        super(isCommonApi);
        mSkipHceFeatureCheck = skipHceFeatureCheck;
        mValidators = new ClassValidator[]{
                new BaseNfcAdapterValidator(),
                new HostApduServiceValidator(),
                new OffHostApduServiceValidator()
        };
    }

    @Override
    protected ClassValidator[] getValidators() {
        return mValidators;
    }

    @Override
    public String getInstanceName() {
        return SE_API_HCE;
    }

    @Override
    public boolean validate(Context ctx) {
        // 0. check if feature available
        if (!hasSystemFeature(ctx)) {
            Logger.e(CLASS_TAG, "validate: NO required system feature found");
            return false;
        }

        return super.validate(ctx);
    }

    private boolean hasSystemFeature(Context context) {
        // When the skip flag is set, the PackageManager is not queried at all because of
        // short-circuit evaluation.
        return mSkipHceFeatureCheck || context.getPackageManager().hasSystemFeature(FEATURE_HCE);
    }
}
