/*
 * Holds a card number and CVV2 in memory only, filled from a map or from two strings when success
 * is true and left null otherwise. getContentUri and getContentValues return null and update does
 * nothing, so nothing here stores the values.
 */
package com.ixnebex.mobilewallet.types.data;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ixnebex.mobilewallet.types.DataType;

import java.util.Map;

public class OnlineDataType implements DataType {
    private static final String KEY_CVV2 = "cvv2";
    public static final String KEY_PAN = "pan";

    private String mCVV2;
    private String mPan;

    public OnlineDataType() {
    }

    /**
     * Reads the "pan" and "cvv2" keys; a missing key leaves that field null.
     */
    public OnlineDataType(boolean success, Map<String, String> onlineData) {
        if (success) {
            mPan = onlineData.get(KEY_PAN);
            mCVV2 = onlineData.get(KEY_CVV2);
        }
    }

    public OnlineDataType(boolean success, String pan, String cvv2) {
        if (success) {
            mPan = pan;
            mCVV2 = cvv2;
        }
    }

    public String getPan() {
        return mPan;
    }

    public String getCVV2() {
        return mCVV2;
    }

    @Override
    public Uri getContentUri() {
        return null;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    @Override
    public String toString() {
        // Puts both raw values on separate labeled lines, printing "null" for any value that is
        // unset.
        String cvv2 = "cvv2: " + getCVV2();
        String pan = "pan: " + getPan();
        return "OnlineData:\n" + cvv2 + "\n" + pan;
    }

    public void setPan(String pan) {
        mPan = pan;
    }

    public void setCVV2(String cvv2) {
        mCVV2 = cvv2;
    }

    @Override
    public void update(Context context) {
    }
}
