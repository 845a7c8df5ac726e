/*
 * Runs one wallet operation as an event-driven state machine. Callers queue events with pushEvent,
 * and startProcess either starts a thread running run() or notifies the one already waiting. Each
 * event is prepared by beforeEventExecution, executed, and its response params and session id are
 * merged into a key-value map that is loaded from and flushed back through ProcessContentInterface
 * under the session id. Some exceptions end the process with a ClientStatusCode; SSL, I/O,
 * certificate and unknown failures either end a start process or pause up to ten seconds before
 * the loop goes on. A separate timer thread, armed with a Timeout that subclasses build in
 * generateProcessTimeout, can mark the process timed out, finish it, or only change its code.
 */
package com.ixnebex.mobilewallet.service.processes;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.ixnebex.config.MWConfig;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.content.ProcessContentInterface;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.service.events.EventsQueue;
import com.ixnebex.mobilewallet.service.exceptions.GcmNotRegisteredException;
import com.ixnebex.mobilewallet.service.exceptions.GcmRegistrationFailedException;
import com.ixnebex.mobilewallet.service.exceptions.OperationNotPermittedException;
import com.ixnebex.mobilewallet.service.exceptions.ServiceNotSupportedException;
import com.ixnebex.mobilewallet.service.exceptions.VersionNotSupportedException;
import com.ixnebex.mobilewallet.service.timeouts.ProcessTimeout;
import com.ixnebex.mobilewallet.service.timeouts.Timeout;
import com.ixnebex.mobilewallet.service.timeouts.TimeoutValidator;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.TimeoutState;
import com.evritro.analytics.AnalyticsUtils;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.BillingResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.SimMigrationContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.SmsContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.WalletRegistrationContentResponseCode;

/**
 * Implements Runnable so the same instance is the body of every process thread that startProcess
 * creates, including a fresh one after an earlier loop has ended.
 */
public abstract class AbstractProcess implements Runnable {
    /**
     * Owner of this process: it is told about progress, finishing and session id changes, and it
     * supplies the Context.
     */
    protected EventLooper mLooper;
    public static final String CLASS_TAG = "AbsPrc";

    /**
     * State values are kept in mState and persisted in the "state" column; the constructor starts
     * in STATE_PROGRESS, and error finishes default to STATE_DEFAULT.
     */
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_PROGRESS = 1;
    public static final int STATE_SUCCESS = 2;

    public static final int STATE_UNKNOWN = -1;

    /**
     * Last response code, set by event preparation, timeouts and error finishes, but always
     * through setCode, which ignores some codes.
     */
    protected ContentResponseCode mCode;

    private ProcessContentInterface mContentInterface;
    /**
     * Temporary data for this process, keyed by session id; null until getParams or addData loads
     * it from the content interface.
     */
    private Map<String, String> mData;
    /**
     * Null until an event or server response supplies one; getSessionId then falls back to
     * toString().
     */
    private String mSessionId;

    private Thread mProcessThread;
    private EventsQueue mQueue;

    private static final String PROCESS_THREAD_NAME_PREFIX = "ProcessThread";

    /**
     * True means no loop should run; run() keeps looping only while this is false.
     */
    private boolean mIsInterrupted;
    private ServiceResultId mResultId;

    private int mState;
    /**
     * Pause used by waitForWakeUp after a recoverable failure; revert() waits the same ten
     * seconds, written as 10000 ms.
     */
    private static final int WAIT_TIME_IN_SEC = 10;

    protected TimeoutState mTimeoutState = TimeoutState.ACTIVE;

    protected TimeoutStateListener mTimeoutStateListener;

    /**
     * -1 means unset; used to look up the wallet entity id and persisted as "operation_id".
     */
    protected int mOperationId = -1;

    private Context mContext;

    private ServerResponse mResponse;

    protected boolean mNotValuable;
    /**
     * Once true, events still run but flagged to be ignored, beforeEventExecution stops merging
     * data, and no new timer starts; persisted as "failed".
     */
    private boolean mTimeouted;

    private boolean mForeground;

    /**
     * The only timer thread tracked; starting a new one interrupts the previous one first.
     */
    private Thread mProcessTimeoutThread;
    protected Timeout mProcessTimeout;
    private static final String PROCESS_TIMEOUT_THREAD_NAME_PREFIX = "ProcessTimeoutThread";

    /**
     * Kept so retry can replay the first event of the process.
     */
    private Event mStartEvent;

    private String mWalletId;
    /**
     * -1 means no "_id" is written by getContentValues.
     */
    private int mId = -1;

    /**
     * -1 means unknown; getWalletEntityId fills it from the content interface or
     * beforeEventExecution takes it from an event.
     */
    private int mWalletEntityId = -1;

    /**
     * Analytics instance {@link AnalyticsUtils}
     */
    private final AnalyticsUtils mAnalytics;

    /**
     * The looper must be non-null, because the Context is read from it here.
     */
    public AbstractProcess(EventLooper looper, ServiceResultId resultId, TimeoutStateListener listener) {

        mState = STATE_PROGRESS;

        mTimeoutStateListener = listener;
        mQueue = new EventsQueue();

        mLooper = looper;
        mContext = mLooper.getContext();

        mResultId = resultId;

        // Starts as "not running", so the first startProcess spawns a thread instead of calling
        // notify on nobody.
        mIsInterrupted = true;

        mAnalytics = AnalyticsUtils.getInstance(mContext);
    }

    public void setStartEvent(Event ev) {
        mStartEvent = ev;
    }

    /**
     * Clears everything queued, re-queues the start event and starts or wakes the loop; returns
     * false and changes nothing when no start event was set.
     */
    public boolean retry() {
        boolean res = false;

        if (mStartEvent != null) {
            mQueue.clear();

            mQueue.pushEvent(mStartEvent);
            startProcess();

            res = true;
        }

        return res;
    }

    public void setContentInterface(ProcessContentInterface contentInterface) {
        mContentInterface = contentInterface;
    }

    /*
     * Main tasks of the Process are processed here
     * When a new event arrives to the Process thread from EventsQueue
     * Thread is started by startProcess method, and finishProcess when queue is empty
     *
     * Also processTimeout is generated in this method
     */
    @Override
    public void run() {
        // Ends when an interrupt, finish, destroy or the timeout handler sets the flag, or when a
        // break is hit below.
        while (!mIsInterrupted) {
            Logger.d(CLASS_TAG, "process loop started");

            Event ev;

            if (empty()) {
                try {
                    // Blocks until startProcess calls notify; continue then checks the flag and
                    // the queue again.
                    waitForEvent();
                    Logger.d(CLASS_TAG, "process waked");

                    continue;
                } catch (InterruptedException e) {
                    // Restores the interrupt status and sets the flag so the loop ends on its next
                    // check.
                    Thread.currentThread().interrupt();
                    mIsInterrupted = true;

                    continue;
                }
            } else {
                ev = popEvent();
            }

            Logger.d(CLASS_TAG, "is empty:" + empty());

            if (ev == null) {
                continue;
            } else {
                Logger.d(CLASS_TAG, "event: " + ev.getResponseCode());
            }

            // Preparation may drop the event, for example an SMS_SENT event whose "wallet-id" is
            // not this session, and null means skip it.
            ev = beforeEventExecution(ev);
            if (ev == null) {
                Logger.e(CLASS_TAG, "no event");

                continue;
            }

            try {
                // After a timeout, later events are still executed, but marked to be ignored.
                if (mTimeouted) {
                    ev.setIgnore(true);
                }

                mResponse = ev.execute();

                Logger.d(CLASS_TAG, "event execute success: " + ev.getResponseCode());

                // Response params and any new session id are merged into this process by
                // ejectData.
                if (!mResponse.isNull()) {
                    ejectData(mResponse);
                }
            } catch (ServiceNotSupportedException e) {
                // These status-code cases are final: the process finishes with the mapped code and
                // break ends this thread.
                finishProcessWithException(ClientStatusCode.SERVICE_NOT_SUPPORTED);

                break;
            } catch (VersionNotSupportedException e) {
                finishProcessWithException(ClientStatusCode.VERSION_NOT_SUPPORTED);

                break;
            } catch (OperationNotPermittedException e) {
                finishProcessWithException(ClientStatusCode.OPERATION_NOT_PERMITTED);

                break;
            } catch (SSLException e) {
                // For the SSL, I/O, certificate and unknown-error cases the handler decides: true
                // ends the loop, false means it already paused and the loop goes on.
                if (handleSslException()) {
                    break;
                } else {
                    continue;
                }
            } catch (GcmRegistrationFailedException e) {
                finishProcessWithException(ClientStatusCode.GCM_REGISTRATION_FAILED);

                break;
            } catch (GcmNotRegisteredException e) {
                finishProcessWithException(ClientStatusCode.GCM_NOT_REGISTER);

                break;
            } catch (IOException e) {
                if (handleIoException()) {
                    break;
                } else {
                    continue;
                }
            } catch (CertificateException e) {
                if (handleCertificateException()) {
                    break;
                } else {
                    continue;
                }
            } catch (Exception e) {
                if (handleUnknownException(ev, e)) {
                    break;
                } else {
                    continue;
                }
            }

            // Subclass hook runs before the data cleanup and the timer bookkeeping below.
            afterEventExecuted(ev);

            if (isValuable(getCode())) {
                // Once the current code is valuable, the keys this event carried are dropped from
                // the stored data.
                removeHandledData(ev);
            }

            // Read once into a local, because the timer thread can set the field to null at any
            // time.
            Timeout processTimeout = mProcessTimeout;
            Logger.d(CLASS_TAG, "process Timout: " + processTimeout);
            if (processTimeout != null) {
                Logger.d(CLASS_TAG, "process Timout stopper: " + processTimeout.getStopperCode());
            }

            if (processTimeout == null) {
                try {
                    // No timer active: the subclass may build one for the current code;
                    // IllegalArgumentException means that code has none, so nothing starts.
                    generateProcessTimeout();
                    startProcessTimeout(mProcessTimeout);
                } catch (IllegalArgumentException e) {
                    // there is no timeout for code
                }
            } else {
                // Only an event whose code equals the timer's stopper code cancels it and arms the
                // next one; any other code leaves the running timer alone.
                if (processTimeout.getStopperCode() == ev.getResponseCode()) {
                    stopProcessTimeout();

                    try {
                        generateProcessTimeout();
                        startProcessTimeout(mProcessTimeout);
                    } catch (IllegalArgumentException e) {
                        // there is no timeout for code
                    }
                }
            }


            Logger.d(CLASS_TAG, "after exec work finished: " + ev.getResponseCode());

            if (empty()) {
                // Queue drained: the looper is woken, and on the next pass this thread waits in
                // waitForEvent.
                finishProcess();
            }

            Logger.d(CLASS_TAG, "process loop finished");
        }
        // After a break the flag is still false, so it is set here to let the next startProcess
        // create a new thread; the identity check stops a thread that is no longer mProcessThread
        // from setting it.
        synchronized (this) {
            if (mProcessThread == Thread.currentThread()) {
                mIsInterrupted = true;
            }
        }
        Logger.d(CLASS_TAG, "is interrupted: " + mIsInterrupted);
        Logger.d(CLASS_TAG, "process loop interrupted");
    }

    /**
     * Subclasses assign mProcessTimeout for the current code or throw IllegalArgumentException
     * when there is none; the default leaves it null, so no timer starts.
     */
    protected void generateProcessTimeout() {
        // implemented in extended classes
    }

    /**
     * A start process records "extra_certificate_error" as "true", finishes with
     * CERTIFICATE_EXCEPTION and returns true; any other process pauses and returns false.
     */
    private boolean handleSslException() {
        boolean needToStop = true;

        if (isStart()) {
            addData("extra_certificate_error", Boolean.TRUE.toString());

            finishProcessWithException(ClientStatusCode.CERTIFICATE_EXCEPTION);
        } else {
            try {
                waitForWakeUp();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                mIsInterrupted = true;
            }

            needToStop = false;
        }

        return needToStop;
    }

    /**
     * The error always goes to analytics; a start process finishes with UNKNOWN_ERROR and returns
     * true, any other process pauses and returns false.
     */
    private boolean handleUnknownException(Event ev, Exception e) {
        boolean needToStop = true;

        if (isStart()) {
            Logger.d(CLASS_TAG, "event execute failed unknown error exception: " + e.toString()
                    + "\ncode: " + ev.getResponseCode());
            Logger.printStackTrace(e);

            mAnalytics.sendError(e);

            finishProcessWithException(CommonContentResponseCode.UNKNOWN_ERROR);
        } else {
            try {
                mAnalytics.sendError(e);

                waitForWakeUp();
            } catch (InterruptedException e1) {
                Thread.currentThread().interrupt();
                mIsInterrupted = true;
            }

            needToStop = false;
        }

        return needToStop;
    }

    /**
     * Same split as the SSL case: a start process finishes with CERTIFICATE_EXCEPTION, any other
     * process pauses and returns false.
     */
    private boolean handleCertificateException() {
        boolean needToStop = true;

        if (isStart()) {
            addData("extra_certificate_error", Boolean.TRUE.toString());

            finishProcessWithException(ClientStatusCode.CERTIFICATE_EXCEPTION);
        } else {
            try {
                waitForWakeUp();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                mIsInterrupted = true;
            }

            needToStop = false;
        }

        return needToStop;
    }

    /**
     * A start process finishes with BAD_REQUEST and returns true; any other process pauses and
     * returns false so the loop goes on.
     */
    private boolean handleIoException() {
        boolean needToStop = true;

        if (isStart()) {
            finishProcessWithException(ClientStatusCode.BAD_REQUEST);
        } else {
            try {
                waitForWakeUp();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                mIsInterrupted = true;
            }

            needToStop = false;
        }

        return needToStop;
    }

    public void finishProcessWithException(ContentResponseCode code) {
        // Shortcut for the usual error finish: VERY_LONG_PASSIVE timeout state and STATE_DEFAULT.
        finishProcessWithException(TimeoutState.VERY_LONG_PASSIVE, code, AbstractProcess.STATE_DEFAULT);
    }

    protected void finishProcessWithException(TimeoutState timeoutState, ContentResponseCode code, int state) {
        // An existing "response_error" is kept; otherwise WalletService builds a message from the
        // code's type and value plus the server's "clientMessage" from the last response, and an
        // empty result is not stored.
        if (!getParams().containsKey("response_error")) {
            String userMessage = null;
            if (getLastResponse() != null) {
                userMessage = (String) getLastResponse().getParams().get("clientMessage");
            }

            String errMess = WalletService.getErrorMessage(code.getType().getCode(), code.getCode(), userMessage);

            if (!TextUtils.isEmpty(errMess)) {
                addData("response_error", errMess);
            }
        }

        setTimeoutState(timeoutState);
        // setCode ignores some terminal codes, so the previous code can remain after this call.
        setCode(code);
        setState(state);
        processFinished();
    }

    protected void removeHandledData(Event ev) {
        // Only non-start processes whose data is already loaded, and only for an event with
        // params; for example, event keys {a, b} with permanent {b} remove only a, and the result
        // is then persisted.
        if (!isStart() && mData != null && ev.getParams() != null) {
            Set<String> excludeSet = getPermanentData();

            Iterator<String> iterator = ev.getParams().keySet().iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();

                if (!excludeSet.contains(key)) {
                    mData.remove(key);
                }
            }

            flushData();
        }
    }

    /**
     * Default empty set means every handled key may be removed; subclasses return keys that must
     * survive.
     */
    protected Set<String> getPermanentData() {
        return new HashSet<String>();
    }

    /**
     * Checks emptiness again while holding the monitor that startProcess uses for notify, then
     * waits with no timeout.
     */
    private synchronized void waitForEvent() throws InterruptedException {
        if (empty()) {
            wait();
        }
    }

    /**
     * Marks the process in progress and tells the looper, keyed by the current session id.
     */
    protected void processInProgress() {
        setState(STATE_PROGRESS);

        mLooper.processInProgress(getSessionId());
    }

    /**
     * Moves the timeout state to VERY_LONG_PASSIVE and reports the finish to the looper by session
     * id.
     */
    protected void processFinished() {
        setTimeoutState(TimeoutState.VERY_LONG_PASSIVE);

        mLooper.processFinished(getSessionId());
    }

    public void setState(int state) {
        mState = state;
    }

    /**
     * Calls revert on the queue, then waits up to ten seconds or until startProcess notifies; the
     * single wait is meant as a timed pause, not a condition loop.
     */
    @SuppressWarnings("WaitNotInLoop")
    protected synchronized void waitForWakeUp() throws InterruptedException {
        mQueue.revert();

        wait(TimeUnit.SECONDS.toMillis(WAIT_TIME_IN_SEC));
    }

    /*
     * Prepares an event before its execution; returns null if the event has to be skipped
     */
    protected Event beforeEventExecution(Event ev) {

        // A known wallet entity id is stamped onto the event; otherwise the process adopts the
        // event's value.
        final int walletEntityId = getWalletEntityId();

        if (walletEntityId != -1) {
            ev.setWalletEntityId(walletEntityId);
        } else {
            mWalletEntityId = ev.getWalletEntityId();
        }

        ev.setWalletId(getWalletId());


        // Once timed out, the event passes through unchanged: no data merge, no code or session
        // change.
        if (!mTimeouted) {

            // With real SMS, an SMS_SENT event is kept only when its "wallet-id" param equals this
            // session id, otherwise null is returned.
            if (ev.getResponseCode() == SmsContentResponseCode.SMS_SENT
                    && !MWConfig.getInstance().isMockSMS()) {
                if (!getSessionId().equals(ev.getParams().get("wallet-id"))) {
                    ev = null;
                }
            }
            else {
                // Every other event merges its params, becomes the current code and may carry a
                // new session id.
                if (ev.getParams() != null) {
                    addData(ev.getParams());
                }

                setCode(ev.getResponseCode());

                if (ev.getSessionId() != null && !ev.getSessionId().equals("")) {
                    // The looper receives the session id in use before the switch, then the
                    // event's id is adopted.
                    mLooper.updateProcessBySessionId(getSessionId());
                    setSession(ev.getSessionId());
                }

                flushData();
            }
        }

        return ev;
    }


    public int getWalletEntityId() {
        if (mWalletEntityId == -1) {
            // Queried by operation id and cached; if the query yields -1 it is asked again on the
            // next call.
            mWalletEntityId = mContentInterface.getParentEntitityIdForOperationEntity(
                    getOperationId());
        }

        return mWalletEntityId;
    }

    public String getWalletId() {
        if (mWalletId == null) {
            // Cached once the content interface returns a non-null id.
            mWalletId = mContentInterface.getWalletIdForProcess(this);
        }

        return mWalletId;
    }

    /**
     * Shares the monitor with waitForEvent and waitForWakeUp, so notify reaches a waiting loop; a
     * new thread is made only when no loop runs.
     */
    public synchronized void startProcess() {
        Logger.d(CLASS_TAG, "process notified");

        if (mIsInterrupted) {
            mIsInterrupted = false;

            mProcessThread = new Thread(this, getProcessThreadName());
            mProcessThread.start();
        } else {
            notify();
        }
    }

    private String getProcessThreadName() {
        // For example "ProcessThread:<session>:<result id>:<code>"; updateProcessName refreshes it
        // after these change.
        return PROCESS_THREAD_NAME_PREFIX + ":" + getSessionId()
                + ":" + getResultId() + ":" + getCode();
    }

    public void pushEvent(Event ev) {

        // An SMS_SENT event equal to the current one replaces it, and the queue is reverted
        // instead of getting a duplicate; no wake-up happens here, so callers use startProcess.
        if (ev.getResponseCode() == SmsContentResponseCode.SMS_SENT
                && ev.equals(mQueue.getCurrentEvent())) {
            mQueue.replaceCurrent(ev);

            mQueue.revert();
        } else {
            mQueue.pushEvent(ev);
        }
    }

    public void destroy() {
        // Persists data and wakes the looper first, logs the calling stack, then stops the loop
        // and interrupts its thread.
        flushData();

        finishProcess();

        StackTraceElement[] ste = Thread.currentThread().getStackTrace();

        for (int i = 0; i != ste.length; i++) {
            Logger.d(CLASS_TAG, "ste:" + ste[i].getMethodName() + ":" + ste[i].getClassName());
        }

        Logger.d(CLASS_TAG, "destroy!!!!");
        mIsInterrupted = true;
        mProcessThread.interrupt();
    }

    /**
     * Wakes the looper, stops the loop, cancels the timer with the listener and interrupts the
     * process thread if there is one, which also breaks any wait.
     */
    public void finish() {
        finishProcess();
        Logger.d(CLASS_TAG, "finish!!!!");
        mIsInterrupted = true;

        stopProcessTimeout();

        if (mProcessThread != null) {
            mProcessThread.interrupt();
        }
    }

    public String getSessionId() {
        // Before a session id is assigned, the object's toString() keys the temporary data and the
        // looper entries.
        return mSessionId != null ? mSessionId : toString();
    }

    public void setSession(String id) {
        mSessionId = id;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Decides whether the keys of a handled event are removed from stored data.
     */
    protected abstract boolean isValuable(ContentResponseCode code);

    protected void flushData() {
        // Stores the whole process through the content interface; does nothing until one is set.
        if (mContentInterface != null) {
            mContentInterface.storeTemporaryData(this);
        }
    }

    public ContentResponseCode getCode() {
        Logger.d(CLASS_TAG, "get code: " + mCode);
        return mCode;
    }

    /**
     * Synchronized because the timer thread also sets codes; the listed codes never replace mCode,
     * so a process at code X that gets PROCESS_FINISHED keeps X.
     */
    public synchronized void setCode(ContentResponseCode code) {
        Logger.d(CLASS_TAG, "set code: " + code);

        if (code != CommonContentResponseCode.PROCESS_FINISHED
                && code != SimMigrationContentResponseCode.SIM_MIGRATION_FAILED
                && code != WalletRegistrationContentResponseCode.WALLET_REGISTRATION_FAILED
                && code != BillingResponseCode.BILLING_PAYMENT_START_ROLLBACK
                && code != BillingResponseCode.BILLING_FINISH) {
            mCode = code;
        }
    }

    /**
     * Only wakes the looper; the process thread keeps running and waits for events.
     */
    protected void finishProcess() {
        if (mLooper != null) {
            Logger.d(CLASS_TAG, "finishprocess() waked");
            mLooper.wakeup();
        }
    }

    /**
     * True makes failures final for this process; false makes them recoverable with a pause and
     * keeps handled data.
     */
    protected abstract boolean isStart();

    protected abstract void afterEventExecuted(Event ev);

    protected boolean empty() {
        return mQueue.isEmpty();
    }

    public Event popEvent() {
        return mQueue.popEvent();
    }

    public synchronized void revert() {
        // Blocks the calling thread up to 10000 ms on the process monitor; a startProcess notify
        // ends the wait early.
        mQueue.revert();

        try {
            wait(10000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            mIsInterrupted = true;
        }
    }

    public Map<String, String> getParams() {
        if (mData == null) {
            // Loaded on first use under the current session id; needs the content interface to be
            // set.
            mData = mContentInterface.getTemporaryData(getSessionId());
        }

        return mData;
    }

    protected boolean ejectData(ServerResponse response) {
        boolean eventSuccess = true;
        if (response.getParams() != null) {
            // Server params overwrite stored entries with the same key.
            addData(response.getParams());
        }

        if (!TextUtils.isEmpty(response.getSessionId())) {
            // The old id is captured first, because the looper is told which entry to update after
            // the new id is set; the data is then persisted.
            String oldSessionId = getSessionId();

            setSession(response.getSessionId());
            mLooper.updateProcessBySessionId(oldSessionId);

            flushData();

        }

        // Always true in this class.
        return eventSuccess;
    }

    public ServiceResultId getResultId() {
        return mResultId;
    }

    protected void setResultId(ServiceResultId id) {
        mResultId = id;
    }

    public void addData(Map<String, String> data) {

        if (data != null) {
            if (mData == null) {
                mData = mContentInterface.getTemporaryData(getSessionId());
            }

            mData.putAll(data);
        }
    }

    public void addData(String key, String value) {
        // A null key or value is ignored, and nothing is persisted here.
        if (key != null && value != null) {
            if (mData == null) {
                mData = mContentInterface.getTemporaryData(getSessionId());
            }

            mData.put(key, value);
        }
    }

    public int getState() {
        return mState;
    }

    public boolean isSuccess() {
        // Derived from the current code's error flag.
        return !getCode().isError();
    }

    private void startProcessTimeout(Timeout timeout) {
        // Starts nothing once timed out or while mProcessTimeout is null; a running timer thread
        // is interrupted and replaced.
        if (!mTimeouted) {
            Logger.d(CLASS_TAG, "process timeout: " + timeout);

            if (mProcessTimeout != null) {
                if (mProcessTimeoutThread != null) {
                    mProcessTimeoutThread.interrupt();
                }

                mProcessTimeoutThread = new Thread(mProcessTimeoutRunnable
                        , getProcessTimeoutThreadName(timeout));

                mProcessTimeoutThread.start();
            }
        }
    }

    private String getProcessTimeoutThreadName(Timeout timeOut) {
        return PROCESS_TIMEOUT_THREAD_NAME_PREFIX + ":" + timeOut + ":" + getProcessThreadName();
    }

    private void stopProcessTimeout() {
        // Removes the listener's entry for this session and interrupts the timer, whose runnable
        // then returns without acting.
        mTimeoutStateListener.removeTimeout(getSessionId());

        if (mProcessTimeoutThread != null) {
            mProcessTimeoutThread.interrupt();
            mProcessTimeoutThread = null;
        }
    }

    public TimeoutState getTimeoutState() {
        return mTimeoutState;
    }

    public void setTimeoutState(TimeoutState state) {
        mTimeoutState = state;
    }

    /**
     * Timer body: it sleeps for the timeout in milliseconds, and an interrupt means it was
     * cancelled.
     */
    private Runnable mProcessTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(mProcessTimeout.getTimeout());
            } catch (InterruptedException e) {
                return;
            }

            // Does nothing if the loop was stopped while it slept.
            if (!mIsInterrupted) {
                // Cancelable timeout: the code becomes the timeout code, the process is marked
                // timed out, and the loop restarts or wakes with the queue reverted, so remaining
                // events run with the ignore flag.
                if (TimeoutValidator.isCancelable(mProcessTimeout)) {
                    setCode(mProcessTimeout.getTimeoutCode());

                    processInProgress();

                    mTimeouted = true;

                    mProcessTimeout = null;

                    mLooper.updateProcessBySessionId(getSessionId());

                    mQueue.revert();

                    startProcess();
                } else if (getResultId() == ServiceResultId.UPDATE_ISSUE_RESULT) {
                    setTimeoutState(TimeoutState.VERY_LONG_PASSIVE);

                    setCode(mProcessTimeout.getTimeoutCode());
                    setState(AbstractProcess.STATE_DEFAULT);

                    processFinished();

                    mIsInterrupted = true;

                    if (mProcessThread != null) {
                        mProcessThread.interrupt();
                    }

                } else {
                    // Any other case only changes the code; clearing the field lets run() arm a
                    // new timer after the next event.
                    setCode(mProcessTimeout.getTimeoutCode());

                    processInProgress();
                    mProcessTimeout = null;
                }
            }
        }
    };

    public ContentValues getContentValues() {
        // Row for the process: "last_code" and "last_type" only when a code exists, booleans as 1
        // or 0, and "_id" only once set.
        ContentValues values = new ContentValues();

        values.put("session", getSessionId());
        ContentResponseCode code = getCode();

        if (code != null) {
            values.put("last_code", mCode.getCode());
            values.put("last_type", mCode.getType().getCode());
        }

        values.put("foreground", mForeground ? 1 : 0);
        values.put("failed", mTimeouted ? 1 : 0);
        values.put("not_valuable", mNotValuable ? 1 : 0);
        values.put("result_id", getResultId().getCode());
        values.put("state", mState);

        if (mId != -1) {
            values.put("_id", mId);
        }

        values.put("operation_id", mOperationId);

        return values;
    }

    public void setProcessTimeout(ProcessTimeout processTimeout) {
        // A non-null timeout is armed at once; null clears the field and starts nothing.
        mProcessTimeout = processTimeout;

        if (mProcessTimeout != null) {
            startProcessTimeout(mProcessTimeout);
        }
    }

    public void setTimeouted(boolean res) {
        mTimeouted = res;
    }

    public void setForeground(boolean res) {
        mForeground = res;
    }

    public void setNotValuable(boolean res) {
        mNotValuable = res;
    }

    public boolean isNotValuable() {
        return mNotValuable;
    }

    public boolean isForeground() {
        return mForeground;
    }

    public boolean isTimeouted() {
        return mTimeouted;
    }

    public boolean isStartAfterRestoration() {
        // Default false; subclasses may report a start after being restored.
        return false;
    }

    public ServerResponse getLastResponse() {
        return mResponse;
    }

    protected void setLastResponse(ServerResponse response) {
        mResponse = response;
    }

    public void updateProcessName() {
        // Renames a running thread after its session id, result id or code changed.
        if (mProcessThread != null) {
            mProcessThread.setName(getProcessThreadName());
        }
    }

    public int getOperationId() {
        return mOperationId;
    }

    public void setOperationId(int id) {
        mOperationId = id;
    }

    public void setId(int id) {
        mId = id;
    }

    protected Event getStartEvent() {
        return mStartEvent;
    }
}
