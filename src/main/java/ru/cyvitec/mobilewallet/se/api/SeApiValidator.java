/*
 * Works out which secure element API package names a device offers by running validator objects
 * against a Context and turning each success into a package name. getSeApiPackages refuses the
 * main thread, then getSeApi normalises the vendor, picks the known or unknown validator array and
 * collects names in order. All state is static and shared between calls: the validator arrays,
 * which callers can replace, the debug and dump flags, and a StringBuilder that gathers dump
 * output. isSeAvailable runs its own array and only answers yes or no.
 */
package ru.cyvitec.mobilewallet.se.api;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

import ru.cyvitec.mobilewallet.se.api.utils.Logger;
import ru.cyvitec.mobilewallet.se.api.validator.ApiValidator;
import ru.cyvitec.mobilewallet.se.api.validator.HceApiValidator;
import ru.cyvitec.mobilewallet.se.api.validator.extras.ExtrasApiValidator;
import ru.cyvitec.mobilewallet.se.api.validator.nxp.NxpApiValidator;
import ru.cyvitec.mobilewallet.se.api.validator.nxp.lollipop.LollipopNxpApiValidator;
import ru.cyvitec.mobilewallet.se.api.validator.oma.OmaApiValidator;

public class SeApiValidator {
    public static final String BASE_PACKAGE_NAME = "com.evritro.walletagent";
    private static final String CLASS_TAG = "SeApiValidator";

    public static final String VENDOR_DEFAULT_ID = "common";

    public static final String VENDOR_HTC_ID = "htc";
    public static final String VENDOR_SONY_ID = "sony";
    public static final String VENDOR_PHILIPS_ID = "philips";

    public static final String[] VENDORS = {VENDOR_PHILIPS_ID, VENDOR_HTC_ID, VENDOR_SONY_ID};

    private static boolean sDebug;
    private static boolean sDumpMode;

    private static ApiValidator[] sKnownVendorvalidators = new ApiValidator[]{
            new NxpApiValidator(false),
            new ExtrasApiValidator(false),
            new NxpApiValidator(false),
            new OmaApiValidator(false),
            new LollipopNxpApiValidator(),
            new HceApiValidator()
    };

    private static ApiValidator[] sUnknownVendorValidators = new ApiValidator[]{
            new HceApiValidator()
    };

    private static ApiValidator[] sAvailabilityApiValidators = new ApiValidator[] {
            new ExtrasApiValidator(false),
            new OmaApiValidator(false),
            new LollipopNxpApiValidator(),
            new NxpApiValidator(false),
    };

    private static StringBuilder sValidationResult = new StringBuilder();

    public static Set<String> getSeApiPackages(Context ctx, boolean isForceHCEEnabled, String vendor) throws RuntimeException {
        // Comparing the main looper's thread with the current one detects a main-thread call, so
        // validation must be started from a worker thread.
        if (ctx.getMainLooper().getThread() == Thread.currentThread())
            throw new RuntimeException("can't run validation in main thread cause of service instance verification");

        return getSeApi(ctx, isForceHCEEnabled, vendor);
    }

    private static Set<String> getSeApi(Context ctx, boolean isForceHCEEnabled, String vendor) {
        // After this call, vendor is a listed ID, "common", or in dump mode the caller's own
        // string.
        vendor = getVendor(vendor);

        boolean unknownVendor = vendor.equals(VENDOR_DEFAULT_ID);

        // For vendor "htc" and instance "X", this gives "com.evritro.walletagent.htc.X". A
        // common API gives "com.evritro.walletagent.common.X" instead.
        String vendorPostfix = vendor + ".";
        String packageName = BASE_PACKAGE_NAME + "." + vendorPostfix;

        // A LinkedHashSet keeps names in the order validators succeed and stores a repeated name
        // once.
        Set<String> availbleApis = new LinkedHashSet<String>();

        ApiValidator[] used = unknownVendor ? sUnknownVendorValidators : sKnownVendorvalidators;
        HceApiValidator hceApiValidator = new HceApiValidator();

        for (ApiValidator validator: used) {
            if (validator.validate(ctx)) {
                if (validator.isCommonApi()) {
                    // A common API swaps the vendor segment for "common", so it gets the same name
                    // whichever vendor was passed.
                    availbleApis.add(packageName.replace(vendor, VENDOR_DEFAULT_ID) + validator.getInstanceName());
                    continue;
                }

                availbleApis.add(packageName + validator.getInstanceName());
            }
        }

        // When HCE is forced and its validator fails, the common HCE name is added anyway; with
        // the default arrays, a passing HCE validator has already added its name in the loop.
        if (isForceHCEEnabled && !hceApiValidator.validate(ctx)) {
            availbleApis.add(packageName.replace(vendor, VENDOR_DEFAULT_ID) + hceApiValidator.getInstanceName());
        }

        return availbleApis;
    }

    private static String getVendor(String vendor) {
        for (String v: VENDORS)
            if (v.equalsIgnoreCase(vendor)) {
                return v;
            }

        // Dump mode keeps an unrecognised vendor as given, so it counts as known and runs the
        // known-vendor validators; otherwise it falls back to "common".
        return sDumpMode ? vendor : VENDOR_DEFAULT_ID;
    }


    public static void setUnknownVendorValidators(ApiValidator[] validators) {
        sUnknownVendorValidators = validators;
    }

    public static void seKnownVendorValidators(ApiValidator[] validators) {
        sKnownVendorvalidators = validators;
    }

    public static void setDebug(boolean enabled) {
        sDebug = enabled;
        Logger.setLogsEnabled(enabled);
    }

    /**
     * Turning dump mode off discards the collected output; turning it on keeps whatever is already
     * buffered.
     */
    public static void setDumpMode(boolean enabled) {
        sDumpMode = enabled;
        if (sDumpMode == false) {
            sValidationResult = new StringBuilder();
        }
    }

    /**
     * Appends nothing unless dump mode is on; key "k" and value "v" add the text "\n[k]v\n".
     */
    public static void updateValidationResult(String key, String value) {
        if (sDumpMode) {
            sValidationResult.append("\n");
            sValidationResult.append("[" + key + "]");
            sValidationResult.append(value);
            sValidationResult.append("\n");
        }
    }

    public static String getValidationResult() {
        return sValidationResult.toString();
    }

    public static boolean isSeAvailable(Context ctx) {
        // Returns true at the first validator that passes, so later ones are not run.
        for (ApiValidator v: sAvailabilityApiValidators)
            if (v.validate(ctx))
                return true;
        return false;
    }
}
