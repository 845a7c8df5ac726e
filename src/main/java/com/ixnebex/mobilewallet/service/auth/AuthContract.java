/*
 * Constant extra names, an action string and reason codes used to pass authorization data and
 * announce authorization failures through intents.
 */
package com.ixnebex.mobilewallet.service.auth;

public class AuthContract {

    public static final String EXTRA_PACKAGE_NAME = "extra_package_name";
    public static final String EXTRA_API_KEY = "extra_api_key";
    public static final String EXTRA_TOKEN = "extra_token";
    public static final String ACTION_AUTHORIZATION_FAILED =
            "com.ixnebex.mobilewallet.ACTION_AUTHORIZATION_FAILED";
    public static final String EXTRA_AUTH_FAILED_REASON =
            "com.ixnebex.mobilewallet.EXTRA_REASON";
    /**
     * Failure reasons are plain ints, and 1 and 2 are the only values defined here.
     */
    public static final int AUTH_FAILED_INCORRECT_TOKEN = 1;
    public static final int AUTH_FAILED_OPERATION_PERMITTED = 2;
}
