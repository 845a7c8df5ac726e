/*
 * Holds the single transport card update step, timed from ISSUE_SERVICE_UPDATE to PROCESS_FINISHED
 * and reported as CARD_ISSUE_TIMEOUT if it runs out. find resets its remaining time to the full
 * window and moveTimeout shortens it by the elapsed time. That state lives on the one shared
 * constant.
 */
package com.ixnebex.mobilewallet.service.timeouts;

import com.ixnebex.config.MWConfig;
import com.ixnebex.mobilewallet.content.columns.operations.TimeoutColumns.TimeoutType;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import java.util.concurrent.TimeUnit;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;

import static com.ixnebex.mobilewallet.service.ClientStatusCode.CARD_ISSUE_TIMEOUT;
import static com.ixnebex.mobilewallet.service.ClientStatusCode.ISSUE_SERVICE_UPDATE;
import static com.ixnebex.mobilewallet.types.ServiceResultId.UPDATE_ISSUE_RESULT;
import static ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode.PROCESS_FINISHED;

public enum TransportProcessTimeout implements Timeout {

    /**
     * The window comes from MWConfig in minutes and is read once, when the enum class initializes,
     * so later configuration changes do not reach it; 3 minutes becomes 180000 ms.
     */
    WAIT_CARD_UPDATE(new ServiceResultId[]{UPDATE_ISSUE_RESULT}, ISSUE_SERVICE_UPDATE, PROCESS_FINISHED, MWConfig.getInstance().getTransportCardIssueTimeout(), CARD_ISSUE_TIMEOUT);

    /**
     * Remaining milliseconds, reset by find and lowered by moveTimeout, while mWindow keeps the
     * configured full window.
     */
    private long mTimeout;
    private final long mWindow;
    private ContentResponseCode mStarterCode;
    private ContentResponseCode mTimeoutCode;
    private ContentResponseCode mStopperCode;
    private ServiceResultId[] mResults;

    TransportProcessTimeout(ServiceResultId[] results, ContentResponseCode starterCode, ContentResponseCode stopperCode, long timeout, ContentResponseCode timeoutCode) {
        mTimeout = TimeUnit.MINUTES.toMillis(timeout);
        mWindow = mTimeout;
        mStarterCode = starterCode;
        mTimeoutCode = timeoutCode;
        mStopperCode = stopperCode;
        mResults = results;
    }

    @Override
    public ContentResponseCode getStarterCode() {
        return mStarterCode;
    }

    @Override
    public long getTimeout() {
        return mTimeout;
    }

    /**
     * Matches by identity over the one-element result list and stops at the first hit.
     */
    @Override
    public boolean containResult(ServiceResultId result) {
        boolean resultFound = false;

        for (ServiceResultId containedResult : mResults){
            if (containedResult == result) {
                resultFound = true;
                break;
            }
        }

        return resultFound;
    }

    /**
     * Only WAIT_CARD_UPDATE can match, and only for ISSUE_SERVICE_UPDATE with UPDATE_ISSUE_RESULT,
     * compared by identity. Any other pair returns null and leaves mTimeout as it was.
     */
    public static TransportProcessTimeout find(ContentResponseCode code, ServiceResultId result) {
        for (TransportProcessTimeout timeout : TransportProcessTimeout.values()) {
            if (timeout.getStarterCode() == code && timeout.containResult(result)) {
                timeout.mTimeout = timeout.mWindow;
                return timeout;
            }
        }

        return null;
    }

    @Override
    public TimeoutType getTimeoutType() {
        return TimeoutType.TRANSPORT;
    }

    @Override
    public ContentResponseCode getTimeoutCode() {
        return mTimeoutCode;
    }

    /**
     * The single shared constant keeps the reduced value until find() restores the full window.
     * For instance, 180000 ms less 200000 ms elapsed is clamped to 0.
     */
    @Override
    public void moveTimeout(long startTime) {
        //shorten the remaining timeout by the time elapsed since startTime, not below zero
        long timeout = mWindow - (System.currentTimeMillis() - startTime);
        // Clamped to zero, so a window that has fully elapsed reads as no time left.
        if (timeout < 0L) {
            timeout = 0L;
        }
        mTimeout = timeout;
    }

    @Override
    public ContentResponseCode getStopperCode() {
        return mStopperCode;
    }
}
