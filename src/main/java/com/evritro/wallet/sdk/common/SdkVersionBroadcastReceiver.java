/*
 * Compares the SDK version reported in a broadcast result with this client's own version and
 * routes the intent to one of three abstract handlers. Only when extra_operation_state is 0 does
 * onReceive read a version string from the extra_operation_params bundle. Every path that reaches
 * no decision ends in handleCorrectComponents, including missing extras, a non-zero or missing
 * state, a missing bundle, a non-numeric string and equal versions.
 */
package com.evritro.wallet.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evritro.wallet.sdk.SdkVersion;

public abstract class SdkVersionBroadcastReceiver extends BroadcastReceiver {

    public static final int DEFAULT_VALUE = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            int status = intent.getIntExtra("extra_operation_state",
                    DEFAULT_VALUE);
            if (status == 0) {
                Bundle params =
                        intent.getExtras().getBundle("extra_operation_params");
                if (params != null) {
                    String sdkVersionStr = params.getString(SdkVersion.EXTRA_SDK_VERSION);
                    // isDigitsOnly rejects signs and other characters, so a string such as "-1" or
                    // "v12" goes straight to handleCorrectComponents.
                    if (!TextUtils.isEmpty(sdkVersionStr) && TextUtils.isDigitsOnly(sdkVersionStr)) {
                        long agentVersion = Long.valueOf(sdkVersionStr);
                        if (agentVersion != DEFAULT_VALUE) {
                            long clientVersion = SdkVersion.getVersion();
                            // With client version 12, agent "11" goes to handleOldAgent, "13" goes
                            // to handleOldClient, and "12" falls through to
                            // handleCorrectComponents.
                            if (clientVersion > agentVersion) {
                                handleOldAgent(intent);
                                return;
                            } else if (clientVersion < agentVersion) {
                                handleOldClient(intent);
                                return;
                            }
                        }
                    }
                }
            }
        }
        handleCorrectComponents(intent);
    }

    protected abstract void handleCorrectComponents(Intent intent);

    protected abstract void handleOldAgent(Intent intent);

    protected abstract void handleOldClient(Intent intent);
}
