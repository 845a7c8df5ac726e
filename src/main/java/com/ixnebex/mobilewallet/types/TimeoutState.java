/*
 * Names the web-service timeouts read from the MWConfig singleton. Each value is fixed when the
 * enum initializes, so later config changes are not seen.
 */
package com.ixnebex.mobilewallet.types;

import com.ixnebex.config.MWConfig;

/**
 * Enum contains service timeouts; an unknown timeout maps to
 * VERY_LONG_PASSIVE.
 * 
 */
public enum TimeoutState {
    ACTIVE(MWConfig.getInstance().getWSActiveTimeout()),
    PASSIVE(MWConfig.getInstance().getWSPassiveTimeout()),
    LONG_PASSIVE(MWConfig.getInstance().getWSLongPassiveTimeout()),
    VERY_LONG_PASSIVE(MWConfig.getInstance().getWSVeryLongPassiveTimeout());

    private long mTimeout;

    private TimeoutState(long timeout) {
        mTimeout = timeout;
    }

    public long getTimeout() {
        return mTimeout;
    }

    /**
     * Exact match on the value; if two states share a timeout, the one declared first wins.
     */
    public static TimeoutState find(long time) {
        for (TimeoutState ts : TimeoutState.values()) {
            if (ts.getTimeout() == time) {
                return ts;
            }
        }
        return VERY_LONG_PASSIVE;
    }

}
