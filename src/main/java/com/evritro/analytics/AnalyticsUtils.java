package com.evritro.analytics;

import android.content.Context;

import com.ixnebex.logger.Logger;

import java.util.Map;

/**
 * Analytics entry point of the agent. No analytics service is connected, so every event and error
 * is recorded in the agent log through Logger.
 */
public class AnalyticsUtils {

    private static final String CLASS_TAG = "Analytics";

    private static AnalyticsUtils sInstance;

    private AnalyticsUtils() {
    }

    /**
     * The first call creates the process-wide instance; the context is not kept.
     */
    public static synchronized AnalyticsUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsUtils();
        }
        return sInstance;
    }

    public void event(String category, String action) {
        Logger.d(CLASS_TAG, "event: category=%s, action=%s", category, action);
    }

    public void sendError(Throwable error) {
        sendError(error, null);
    }

    public void sendError(Throwable error, Map<String, String> params) {
        Logger.e(CLASS_TAG, "error: " + error + (params != null ? " params=" + params : ""));
        Logger.printStackTrace(error);
    }
}
