/*
 * Four reasons tied to token usage, each holding a string equal to its constant name and returned
 * by getValue.
 */
package com.ixnebex.mobilewallet.hce.cbp.utils;

public enum TokenUsageExplanation {

    EMPTY_CACHED_PROFILE("EMPTY_CACHED_PROFILE"),
    EMPTY_CACHED_SUK("EMPTY_CACHED_SUK"),
    ENCRYPTION_FAILED("ENCRYPTION_FAILED"),
    MOBILE_PIN_CHANGED("MOBILE_PIN_CHANGED"),;

    String mValue;

    TokenUsageExplanation(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

}
