/*
 * Stand-in for Google Play services' com.google.android.gms.iid.InstanceID, not the real library.
 * No push server is reached: the token is made here from the package name and the sender id, so
 * it is the same on every call for one app and sender.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {

    private final String mPackageName;

    private InstanceID(Context context) {
        mPackageName = context.getPackageName();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras)
            throws IOException {
        return mPackageName + ":" + authorizedEntity;
    }
}
