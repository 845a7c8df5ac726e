/*
 * Broadcast receiver that records one analytics event through the AnalyticsUtils instance for its
 * context each time it receives a broadcast.
 */
package com.ixnebex.mobilewallet.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evritro.analytics.AnalyticsUtils;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AnalyticsUtils.getInstance(context).event("MA", "Ping");
    }
}
