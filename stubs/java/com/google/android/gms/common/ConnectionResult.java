/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult, not the real
 * library (Play services is not served here). Only the result code the wallet reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
