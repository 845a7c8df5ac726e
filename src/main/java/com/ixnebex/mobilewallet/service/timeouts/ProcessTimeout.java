/*
 * Defines the timed steps of the wallet activation, SIM migration and wallet restoration flows;
 * each step starts on a starter code and ends on a stopper code. find picks the step for an
 * incoming code and result id and resets its remaining time to the full window. moveTimeout then
 * shortens that time by the elapsed time, and getTimeoutCode gives the code to report if it runs
 * out. Within a flow, each step's stopper code is the next step's starter. The constants are
 * shared singletons, so their remaining time is state that every caller sees.
 */
package com.ixnebex.mobilewallet.service.timeouts;

import com.ixnebex.mobilewallet.content.columns.operations.TimeoutColumns.TimeoutType;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import java.util.concurrent.TimeUnit;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;

import static com.ixnebex.mobilewallet.service.ClientStatusCode.CHANGE_SIM;
import static com.ixnebex.mobilewallet.service.ClientStatusCode.CHECK_SE_TIMEOUT;
import static com.ixnebex.mobilewallet.service.ClientStatusCode.CLEAN_SE_TIMEOUT;
import static com.ixnebex.mobilewallet.service.ClientStatusCode.MIGRATION_CHECK_SIM_TIMOUT;
import static com.ixnebex.mobilewallet.service.ClientStatusCode.MIGRATION_VALIDATE_SIM_TIMEOUT;
import static com.ixnebex.mobilewallet.service.ClientStatusCode.MIGRATION_WAIT_SMS_TIMEOUT;
import static com.ixnebex.mobilewallet.service.ClientStatusCode.RESTORE_WALLET;
import static com.ixnebex.mobilewallet.service.ClientStatusCode.START_ACTIVATION;
import static com.ixnebex.mobilewallet.service.ClientStatusCode.VALIDATE_SIM_TIMEOUT;
import static com.ixnebex.mobilewallet.service.ClientStatusCode.VALIDATE_USER_DATA_TIMEOUT;
import static com.ixnebex.mobilewallet.service.ClientStatusCode.WAIT_SMS_TIMEOUT;
import static com.ixnebex.mobilewallet.service.ClientStatusCode.WALLET_ACTIVATED_TIMEOUT;
import static com.ixnebex.mobilewallet.service.ClientStatusCode.WALLET_RESTORED_TIMEOUT;
import static com.ixnebex.mobilewallet.types.ServiceResultId.SIM_MIGRATION_RESULT;
import static com.ixnebex.mobilewallet.types.ServiceResultId.WALLET_ACTIVATION_RESULT;
import static com.ixnebex.mobilewallet.types.ServiceResultId.WALLET_RESTORATION_RESULT;
import static ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode.PROCESS_FINISHED;
import static ru.telvilor.innovation.tsm.backend.api.content.codes.SecureElementContentResponseCode.SECURE_ELEMENT_CHECKED;
import static ru.telvilor.innovation.tsm.backend.api.content.codes.SecureElementContentResponseCode.SECURE_ELEMENT_PREPARED;
import static ru.telvilor.innovation.tsm.backend.api.content.codes.SimMigrationContentResponseCode.SIM_MIGRATION_STARTED;
import static ru.telvilor.innovation.tsm.backend.api.content.codes.SmsContentResponseCode.MSISDN_VALIDATED;
import static ru.telvilor.innovation.tsm.backend.api.content.codes.SmsContentResponseCode.SMS_SENT;
import static ru.telvilor.innovation.tsm.backend.api.content.codes.WalletRegistrationContentResponseCode.CLIENT_INFO_CHECKED;

/**
 * Constant arguments are results, starter code, stopper code, minutes and timeout code; the
 * constructor turns the minutes into milliseconds.
 */
public enum ProcessTimeout implements Timeout {

    /**
     * The activation chain runs from START_ACTIVATION through CLIENT_INFO_CHECKED,
     * SECURE_ELEMENT_CHECKED, SMS_SENT, MSISDN_VALIDATED and SECURE_ELEMENT_PREPARED to
     * PROCESS_FINISHED. For example, SEND_USER_DATA allows 2 minutes, which is 120000 ms.
     */
    SEND_USER_DATA(new ServiceResultId[]{WALLET_ACTIVATION_RESULT}, START_ACTIVATION, CLIENT_INFO_CHECKED, 2L, VALIDATE_USER_DATA_TIMEOUT),
    CHECK_SECURE_ELEMENT(new ServiceResultId[]{WALLET_ACTIVATION_RESULT}, CLIENT_INFO_CHECKED, SECURE_ELEMENT_CHECKED, 5L, CHECK_SE_TIMEOUT),
    SMS_DELIVERY(new ServiceResultId[]{WALLET_ACTIVATION_RESULT}, SECURE_ELEMENT_CHECKED, SMS_SENT, 5L, WAIT_SMS_TIMEOUT),
    MSISDN_VALIDATION(new ServiceResultId[]{WALLET_ACTIVATION_RESULT}, SMS_SENT, MSISDN_VALIDATED, 2L, VALIDATE_SIM_TIMEOUT),
    PREPARE_SECURE_ELEMENT(new ServiceResultId[]{WALLET_ACTIVATION_RESULT}, MSISDN_VALIDATED, SECURE_ELEMENT_PREPARED, 10L, CLEAN_SE_TIMEOUT),
    WAIT_ACTIVATION_SUCCESS(new ServiceResultId[]{WALLET_ACTIVATION_RESULT}, SECURE_ELEMENT_PREPARED, PROCESS_FINISHED, 5L, WALLET_ACTIVATED_TIMEOUT),

    /**
     * Migration also uses SMS_SENT as a starter, as the activation and restoration steps do, so
     * find tells these steps apart only by result id.
     */
    MIGRATION_REQUEST(new ServiceResultId[]{SIM_MIGRATION_RESULT}, CHANGE_SIM, SIM_MIGRATION_STARTED, 2L, MIGRATION_CHECK_SIM_TIMOUT),
    MIGRATION_WAIT_SMS(new ServiceResultId[]{SIM_MIGRATION_RESULT}, SIM_MIGRATION_STARTED, SMS_SENT, 5L, MIGRATION_WAIT_SMS_TIMEOUT),
    MIGRATION_SIM_VALIDATION(new ServiceResultId[]{SIM_MIGRATION_RESULT}, SMS_SENT, PROCESS_FINISHED, 2L, MIGRATION_VALIDATE_SIM_TIMEOUT),

    /**
     * Restoration skips the secure element steps and shares the user data, SMS and SIM timeout
     * codes with activation. CLIENT_INFO_CHECKED also starts CHECK_SECURE_ELEMENT, and again only
     * the result id separates the two.
     */
    RESTORATION_SEND_USER_DATA(new ServiceResultId[]{WALLET_RESTORATION_RESULT}, RESTORE_WALLET, CLIENT_INFO_CHECKED, 2L, VALIDATE_USER_DATA_TIMEOUT),
    RESTORATION_SMS_DELIVERY(new ServiceResultId[]{WALLET_RESTORATION_RESULT}, CLIENT_INFO_CHECKED, SMS_SENT, 5L, WAIT_SMS_TIMEOUT),
    RESTORATION_MSISDN_VALIDATION(new ServiceResultId[]{WALLET_RESTORATION_RESULT}, SMS_SENT, MSISDN_VALIDATED, 2L, VALIDATE_SIM_TIMEOUT),
    WAIT_RESTORATION_SUCCESS(new ServiceResultId[]{WALLET_RESTORATION_RESULT}, MSISDN_VALIDATED, PROCESS_FINISHED, 2L, WALLET_RESTORED_TIMEOUT);

    /**
     * Remaining milliseconds; find resets it to mWindow and moveTimeout lowers it, both on the
     * shared constant.
     */
    private long mTimeout;
    /**
     * Full window in milliseconds, fixed at construction, and the value that both find and
     * moveTimeout start from.
     */
    private final long mWindow;
    private ContentResponseCode mStarterCode;
    private ContentResponseCode mTimeoutCode;
    private ContentResponseCode mStopperCode;
    private ServiceResultId[] mResults;

    ProcessTimeout(ServiceResultId[] results, ContentResponseCode starterCode, ContentResponseCode stopperCode, long timeout, ContentResponseCode timeoutCode) {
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
     * Scans constants in declaration order and returns the first one whose starter code is the
     * same instance as code and whose results hold result; it returns null if none match.
     * Resetting mTimeout here discards any shortening from an earlier moveTimeout. Example: for
     * (SMS_SENT, SIM_MIGRATION_RESULT) the scan passes MSISDN_VALIDATION, whose results lack the
     * migration id, and returns MIGRATION_SIM_VALIDATION with 120000 ms.
     */
    public static ProcessTimeout find(ContentResponseCode code, ServiceResultId result) {
        for (ProcessTimeout timeout : ProcessTimeout.values()) {
            if (timeout.getStarterCode() == code && timeout.containResult(result)) {
                timeout.mTimeout = timeout.mWindow;
                return timeout;
            }
        }

        return null;
    }

    @Override
    public ContentResponseCode getTimeoutCode() {
        return mTimeoutCode;
    }

    /**
     * Constants are single shared instances; find() restores the full window for a new step.
     * Example: 300000 ms with 100000 ms elapsed leaves 200000, and 400000 elapsed gives 0.
     */
    @Override
    public void moveTimeout(long startTime) {
        //shorten the remaining timeout by the time elapsed since startTime, not below zero
        long timeout = mWindow - (System.currentTimeMillis() - startTime);
        // Clamping keeps the remaining time at zero once the whole window has elapsed, rather than
        // a negative count.
        if (timeout < 0L) {
            timeout = 0L;
        }
        mTimeout = timeout;
    }

    @Override
    public ContentResponseCode getStopperCode() {
        return mStopperCode;
    }

    @Override
    public TimeoutType getTimeoutType() {
        return TimeoutType.PROCESS;
    }

    /**
     * Compares by identity and stops at the first match. Every constant here lists exactly one id,
     * so a result not listed, including null, gives false.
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
}
