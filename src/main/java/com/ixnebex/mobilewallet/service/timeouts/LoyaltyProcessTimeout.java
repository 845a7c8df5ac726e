/*
 * Lists the two timeout windows for loyalty card issue, each lasting 2 minutes. WAIT_CARD starts
 * on CARD_REQUEST_ISSUE and stops on ISSUE_REQUEST_PROCESSED, which is in turn the starter of
 * WAIT_CARD_DOWNLOAD, which stops on PROCESS_FINISHED. find selects and re-arms a stage, and
 * moveTimeout trims its remaining time by the time elapsed since a given start.
 */
package com.ixnebex.mobilewallet.service.timeouts;

import com.ixnebex.mobilewallet.content.columns.operations.TimeoutColumns;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import java.util.concurrent.TimeUnit;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationIssueContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;

public enum LoyaltyProcessTimeout implements Timeout {

    WAIT_CARD(
            new ServiceResultId[]{
                    ServiceResultId.CARD_ISSUE_RESULT
            },
            ClientStatusCode.CARD_REQUEST_ISSUE,
            ApplicationIssueContentResponseCode.ISSUE_REQUEST_PROCESSED,
            2,
            ClientStatusCode.WAIT_CARD_ISSUE_TIMEOUT
    ),
    WAIT_CARD_DOWNLOAD(
            new ServiceResultId[]{
                    ServiceResultId.CARD_ISSUE_RESULT
            },
            ApplicationIssueContentResponseCode.ISSUE_REQUEST_PROCESSED,
            CommonContentResponseCode.PROCESS_FINISHED,
            2,
            ClientStatusCode.CARD_ISSUE_TIMEOUT
    );

    /**
     * Remaining milliseconds for this stage, stored on the single enum instance and so shared by
     * all callers.
     */
    private long mTimeout;
    /**
     * Full window of 120000 ms (2 minutes) for both stages, fixed at construction.
     */
    private final long mWindow;
    private ContentResponseCode mStarterCode;
    private ContentResponseCode mTimeoutCode;
    private ContentResponseCode mStopperCode;
    private ServiceResultId[] mResults;

    LoyaltyProcessTimeout(ServiceResultId[] results, ContentResponseCode code, ContentResponseCode stopper, long minutes, ContentResponseCode timeout) {
        mTimeout = TimeUnit.MINUTES.toMillis(minutes);
        mWindow = mTimeout;
        mStarterCode = code;
        mTimeoutCode = timeout;
        mStopperCode = stopper;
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
     * Only constants listing the given result qualify; since both stages list CARD_ISSUE_RESULT,
     * the starter code alone decides which one is returned, and null is returned when neither
     * matches.
     */
    public static LoyaltyProcessTimeout find(ContentResponseCode code, ServiceResultId result) {
        LoyaltyProcessTimeout timeouts = null;
        for ( LoyaltyProcessTimeout t : LoyaltyProcessTimeout.values()) {
            if ( t.getStarterCode() == code && t.containResult(result) ) {
                t.mTimeout = t.mWindow;
                timeouts = t;
                break;
            }
        }
        return timeouts;
    }

    @Override
    public ContentResponseCode getTimeoutCode() {
        return mTimeoutCode;
    }

    @Override
    public void moveTimeout(long diff) {
        // With a start 90000 ms ago, the remaining time is 120000 - 90000 = 30000 ms; any start
        // older than 2 minutes leaves 0.
        diff = System.currentTimeMillis() - diff;
        diff = mWindow - diff;
        if ( diff < 0) {
            diff = 0;
        }
        // This mutates the shared enum constant; find() restores the full window for a new step.
        mTimeout = diff;
    }

    @Override
    public ContentResponseCode getStopperCode() {
        return mStopperCode;
    }

    @Override
    public TimeoutColumns.TimeoutType getTimeoutType() {
        return TimeoutColumns.TimeoutType.LOYALTY;
    }

    @Override
    public boolean containResult(ServiceResultId result) {
        // Stops at the first result id that is the same object as the argument.
        boolean r = false;
        for ( ServiceResultId rr : mResults) {
            if ( rr == result) {
                r = true;
                break;
            }
        }
        return r;
    }
}
