/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GcmPubSub, not the real library.
 * No push server is reached, so a subscription to a topic is accepted and nothing more happens.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {

    private GcmPubSub() {
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub();
    }

    public void subscribe(String registrationToken, String topic, Bundle extras)
            throws IOException {
    }
}
