/*
 * Base for receivers that attach themselves to the app's LocalBroadcastManager: subclasses supply
 * the IntentFilter, register subscribes this instance with it, and unregister detaches it through
 * the same manager.
 */
package com.ixnebex.mobilewallet.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public abstract class AbstractLocalBroadcastReceiver extends BroadcastReceiver {
    public void register(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(this, getFilter());
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    protected abstract IntentFilter getFilter();
}
