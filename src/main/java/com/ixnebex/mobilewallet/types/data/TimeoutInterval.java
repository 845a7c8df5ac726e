/*
 * Mutable pair of two long values, a time and an interval, with plain getters and setters and no
 * checks on either.
 */
package com.ixnebex.mobilewallet.types.data;

public class TimeoutInterval {

    private long mTime;
    private long mInterval;

    public TimeoutInterval(long time, long interval) {
        this.mTime = time;
        this.mInterval = interval;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        this.mTime = time;
    }

    public long getInterval() {
        return mInterval;
    }

    public void setInterval(long interval) {
        this.mInterval = interval;
    }
}
