/*
 * Exposes this SDK's fixed version number and the extra key that carries it.
 */
package com.evritro.wallet.sdk;

public class SdkVersion {

    public static final String EXTRA_SDK_VERSION = "extra_sdk_version";

    private static final long SDK_VERSION = 12;

    public static final long getVersion() {
        return SDK_VERSION;
    }
}
