/*
 * Lists the timeout windows for bank-card stages. Each constant ties a set of result ids and a
 * starter code to a stopper code, a window in minutes and the code reported when the window runs
 * out. A caller looks up a stage with find, which also resets that stage's remaining time to the
 * full window; moveTimeout then shrinks the remaining time by the time elapsed since a given
 * start. The stages chain: WAIT_CARD stops on ISSUE_STARTED, which is also the starter of
 * WAIT_CARD_DOWNLOAD.
 */
package com.ixnebex.mobilewallet.service.timeouts;

import com.ixnebex.mobilewallet.content.columns.operations.TimeoutColumns;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import java.util.concurrent.TimeUnit;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationIssueContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;

public enum BankCardProcessTimeout implements Timeout {

    WAIT_CARD(
            new ServiceResultId[]{
                    ServiceResultId.CARD_ISSUE_RESULT
            },
            ClientStatusCode.CARD_REQUEST_ISSUE,
            ApplicationIssueContentResponseCode.ISSUE_STARTED,
            15,
            ClientStatusCode.WAIT_CARD_ISSUE_TIMEOUT
    ),
    WAIT_CARD_DOWNLOAD(
            new ServiceResultId[]{
                    ServiceResultId.CARD_ISSUE_RESULT
            },
            ApplicationIssueContentResponseCode.ISSUE_STARTED,
            CommonContentResponseCode.PROCESS_FINISHED,
            15,
            ClientStatusCode.CARD_ISSUE_TIMEOUT
    ),
    ACTIVATE_CARD(
            new ServiceResultId[]{
                    ServiceResultId.CARD_ACTIVATION_RESULT
            },
            ClientStatusCode.CARD_ACTIVATION,
            CommonContentResponseCode.PROCESS_FINISHED,
            5,
            ClientStatusCode.CARD_ACTIVATION_TIMEOT
    ),
    BLOCK_CARD(
            new ServiceResultId[]{
                    ServiceResultId.CARD_BLOCKING_RESULT
            },
            ClientStatusCode.CARD_BLOCKING,
            CommonContentResponseCode.PROCESS_FINISHED,
            5,
            ClientStatusCode.CARD_BLOCKING_TIMEOT
    ),
    WAIT_TERMINATION(
            new ServiceResultId[]{
                    ServiceResultId.PRODUCT_TERMINATION_RESULT
            },
            ClientStatusCode.TERMINATE_PRODUCT,
            CommonContentResponseCode.PROCESS_FINISHED,
            5,
            ClientStatusCode.PRODUCT_TERMINATION_TIMEOUT
    );

    /**
     * Remaining time in milliseconds. find and moveTimeout both change it, and every holder of the
     * constant sees the change, because each enum constant exists only once.
     */
    private long mTimeout;
    /**
     * Full window in milliseconds, fixed at construction: 15 minutes gives 900000 ms for the two
     * issue stages, and 5 minutes gives 300000 ms for the other three.
     */
    private final long mWindow;
    private ContentResponseCode mStarterCode;
    private ContentResponseCode mTimeoutCode;
    private ContentResponseCode mStopperCode;
    private ServiceResultId[] mResults;

    BankCardProcessTimeout(ServiceResultId[] results, ContentResponseCode code, ContentResponseCode stopper, long minutes, ContentResponseCode timeout) {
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
     * Returns the first constant in declaration order whose starter code is the same object as
     * code and whose results contain result, or null when none matches. For example,
     * CARD_ACTIVATION with CARD_ISSUE_RESULT returns null, because ACTIVATE_CARD lists only
     * CARD_ACTIVATION_RESULT.
     */
    public static BankCardProcessTimeout find(ContentResponseCode code, ServiceResultId result) {
        BankCardProcessTimeout timeouts = null;
        for ( BankCardProcessTimeout t : BankCardProcessTimeout.values()) {
            if ( t.getStarterCode() == code && t.containResult(result)) {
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
        // Treats the argument as a start time in epoch milliseconds. With the 900000 ms window and
        // a start 300000 ms ago, the remaining time is 600000 ms; a start 20 minutes ago gives
        // -300000, which is clamped to 0.
        diff = System.currentTimeMillis() - diff;
        diff = mWindow - diff;
        if ( diff < 0) {
            diff = 0;
        }
        // This writes to a shared enum constant; find() restores the full window for a new step.
        mTimeout = diff;
    }

    @Override
    public ContentResponseCode getStopperCode() {
        return mStopperCode;
    }

    @Override
    public TimeoutColumns.TimeoutType getTimeoutType() {
        return TimeoutColumns.TimeoutType.BANK_CARD;
    }

    @Override
    public boolean containResult(ServiceResultId result) {
        // Compares result ids by reference and stops at the first match; an empty array gives
        // false.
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
