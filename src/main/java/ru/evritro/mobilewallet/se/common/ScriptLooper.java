/*
 * Runs a worker thread that, while a secure element session is wanted, opens a socket to the
 * configured APDU host and sends an init-channel request. It then takes each SCRIPT message, runs
 * its APDU commands against the SMART_MX element (or a mock HTTP endpoint) and posts the script
 * back with the commands' data replaced by responses or error bytes, until another message type
 * arrives. run, setNeedSeConnection, wakeup and every delay all wait or notify on this object's
 * monitor, so a notify from another thread ends whichever wait is in progress. mNeedSeConnection
 * and mConnector are shared between the caller's thread and the worker. The four-argument
 * constructor starts the thread, setNeedSeConnection(true) or wakeup starts a session, and destroy
 * ends the loop.
 */
package ru.evritro.mobilewallet.se.common;

import android.content.Context;

import com.ixnebex.config.MWConfig;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.connectivity.BinaryConverter;
import com.ixnebex.mobilewallet.connectivity.Header;
import com.ixnebex.mobilewallet.connectivity.SimpleAuthorizeHttpConnection;
import com.ixnebex.mobilewallet.connectivity.SimpleHttpConnector;
import com.ixnebex.mobilewallet.connectivity.SimpleHttpRequest;
import com.ixnebex.mobilewallet.connectivity.SimpleHttpResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleSocketConnector;
import com.ixnebex.mobilewallet.connectivity.SimpleSocketRequest;
import com.ixnebex.mobilewallet.connectivity.SimpleSocketResponse;
import com.ixnebex.mobilewallet.content.ServiceContentInterface;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.exceptions.SecureElementErrorException;
import com.ixnebex.mobilewallet.types.data.ServiceStateType;
import com.ixnebex.mobilewallet.types.data.WalletDataType;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.ixnebex.se.NfcManager;
import com.ixnebex.util.HexStuff;
import com.evritro.analytics.AnalyticsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.se.ApduProtocolMessageType;
import ru.telvilor.innovation.tsm.backend.api.model.se.CloseChannelMessage;
import ru.telvilor.innovation.tsm.backend.api.model.se.InitChannelRequest;
import ru.telvilor.innovation.tsm.backend.api.model.se.InitChannelResponse;
import ru.telvilor.innovation.tsm.backend.api.model.se.SecureElementScript;
import ru.telvilor.innovation.tsm.backend.api.service.se.ApduProtocolConverter;
import ru.telvilor.innovation.tsm.backend.api.web.Api;

/**
 * Implements BinaryConverter by delegating to mConverter, and passes itself to each
 * SimpleSocketConnector it creates as that connector's converter.
 */
public class ScriptLooper implements Runnable, BinaryConverter {

    public static String CLASS_TAG = "ScriptLooper";

    private static final String MOCK_APDU_URL = "/mock/se/execute";
    private static final String MOCK_HEADER_KEYSET = "keyset";
    private static final String MOCK_HEADER_CPLC = "cplc";

    private static final String WORK_THREAD_NAME = "ScriptLooperWorkThread";
    /**
     * Pause between sessions while a connection is still wanted; wakeup or
     * setNeedSeConnection(true) ends it early.
     */
    private static final long LOOPER_TIMEOUT = TimeUnit.SECONDS.toMillis(10);

    /**
     * Failed restores tolerated before restoreIfNeed throws: with 3, the first three failures
     * decrement to 2, 1, 0 and each waits and returns false, and the fourth throws. A successful
     * restore resets it to 3.
     */
    private static final int FAIL_RESTORE_COUNTER = 3;

    private Thread mWorkThread;
    private Context mCtx;

    /**
     * Back-off delay used by waitForInterruptedMsec, reloaded from ServiceStateType on every wait.
     */
    private long mTimeoutState = ServiceStateType.getCurrentTimeout();
    private int mRestoreFailCounter = FAIL_RESTORE_COUNTER;

    /**
     * Set by onSendApduError and carried in the next InitChannelRequest, then cleared.
     */
    private boolean mResendScript;

    private SeApduHelper mApduHelper;

    /**
     * Volatile because destroy writes it from the caller's thread while run reads it on the
     * worker.
     */
    private volatile boolean isInterruptRequest;
    private ApduProtocolConverter mConverter = new ApduProtocolConverter(GsonInstance.getGson());
    private SimpleSocketConnector mConnector;
    private ApduQueueListener mApduQueueListener;
    /**
     * While true, run opens a session on every pass; a CLOSE_CHANNEL message or a rejected init
     * clears it.
     */
    private boolean mNeedSeConnection = false;
    private final AnalyticsUtils mAnalytics;

    private final boolean mSsl;

    /**
     * Sets only mSsl and analytics: no helper, listener or context, and no thread is started.
     */
    public ScriptLooper(Context ctx) {
        this.mSsl = MWConfig.getInstance().isSsl();
        mAnalytics = AnalyticsUtils.getInstance(ctx);
    }

    /**
     * The thread is started last, after every field it reads has been assigned.
     */
    public ScriptLooper(Context context, ApduQueueListener listener, boolean needSeConnection, SeApduHelper helper) {
        mApduHelper = helper;
        mCtx = context;
        mApduQueueListener = listener;
        mAnalytics = AnalyticsUtils.getInstance(context);
        mNeedSeConnection = needSeConnection;
        this.mSsl = MWConfig.getInstance().isSsl();

        mWorkThread = new Thread(this, WORK_THREAD_NAME);
        mWorkThread.start();
    }

    private static void debug(String s) {
        Logger.d(CLASS_TAG, s);
    }

    private static void error(String s) {
        Logger.e(CLASS_TAG, s);
    }

    /**
     * The interrupt breaks any wait the worker is in; run and waitForInterruptedMsec turn that
     * into the interrupt flag, which ends the loop.
     */
    public void destroy() {
        debug("destroy()");
        isInterruptRequest = true;
        if (null != mWorkThread) {
            mWorkThread.interrupt();
        }
    }

    /**
     * Synchronized on the same monitor the worker waits on, so the notify in wakeup is legal.
     * Passing false closes and drops the current connector.
     */
    public synchronized void setNeedSeConnection(boolean need) {
        debug("need se connection : " + need);
        mNeedSeConnection = need;

        if (mNeedSeConnection) {
            wakeup();
        } else {
            releaseConnector();
            mConnector = null;
        }
    }

    /**
     * Wakes the worker from whichever wait it is in: the idle wait or the 10 s pause in run, the
     * back-off, or the one-minute personalization delay.
     */
    public synchronized void wakeup() {
        debug("wakeup()");
        notify();
    }

    private synchronized void releaseConnector() {
        try {
            if (mConnector != null) {
                mConnector.release();
            }
        } catch (IOException e) {
            Logger.e(CLASS_TAG, "io exception in closing channel");
        }
    }

    @Override
    public void run() {
        debug("run()");
        // Each pass runs at most one session, then pauses or idles.
        while (!isInterruptRequest) {
            try {
                if (mNeedSeConnection) {
                    try {
                        executeApduChannel();
                    } finally {
                        // The connector is released even when a session throws, before the
                        // exception reaches the catches below.
                        releaseConnector();
                    }

                    synchronized (this) {
                        wait(LOOPER_TIMEOUT);
                    }

                } else {
                    synchronized (this) {
                        debug("start long waiting:" + mNeedSeConnection);
                        // Idles until notify or interrupt; a wakeup with the flag still false just
                        // comes back here.
                        wait();
                    }
                }

            } catch (SecureElementErrorException e) {
                // SE, IO and unexpected exceptions all back off via waitForInterruptedMsec and
                // then retry on the next pass.
                waitForInterruptedMsec();
                error("socket connection exception: " + e.toString());

            } catch (SecurityException e) {
                // no access to the secure element: stop the looper silently
                return;

            } catch (IOException e) {
                waitForInterruptedMsec();
                error("socket connection exception: " + e.toString());

            } catch (InterruptedException e) {
                // The interrupt status is restored and the loop is told to stop.
                Thread.currentThread().interrupt();
                isInterruptRequest = true;

            } catch (Exception e) {
                waitForInterruptedMsec();
                error("socket connection exception: " + e.toString());
            }
        }
        debug("End of ScriptLooper thread");
    }

    /**
     * Returns true when SMART_MX is already connected or a restore succeeds. It returns false
     * after a back-off while retries remain, and throws once the counter is exhausted.
     */
    private boolean restoreIfNeed() throws SecureElementErrorException {
        if (!mApduHelper.isConnected(NfcManager.SecureElement.SMART_MX)) {
            if (!mApduHelper.restoreConnection(NfcManager.SecureElement.SMART_MX)) {
                if (mRestoreFailCounter > 0) {
                    mRestoreFailCounter--;
                    waitForInterruptedMsec();
                } else {
                    // can't connect to SE: report and rethrow
                    SecureElementErrorException e = new SecureElementErrorException("restore connection failed 3 times!!!");
                    mAnalytics.sendError(e);
                    throw e;
                }
                return false;
            }
            mRestoreFailCounter = FAIL_RESTORE_COUNTER;
        }
        return true;
    }

    /**
     * One session: POST the init request, then GET the reply. A reply other than INIT_CHANNEL_RESP
     * ends the session. ACCEPTED leads to the script loop; any other status stops further
     * sessions.
     */
    private void executeApduChannel() throws Exception {

        // open socket
        mConnector = new SimpleSocketConnector(MWConfig.getInstance().getHostName(), MWConfig.getInstance()
                .getApduPort(), mSsl, this);
        debug("new connector created");
        long timer = System.currentTimeMillis();

        // create authorize message
        // create init request
        ServiceStateType serviceState = WalletService.getServiceState();
        String secureElementAlias = serviceState.getSecureElementAlias();
        String cplc = serviceState.getCplc();
        // A missing or mismatched alias is only logged; the request is still sent.
        if (cplc == null || !cplc.contains(secureElementAlias)) {
            Logger.e(CLASS_TAG, "service alias is not found: " + secureElementAlias);
        }

        // The third argument tells the server whether SMART_MX is currently disconnected, and the
        // fourth reports an APDU failure from an earlier session.
        InitChannelRequest req = new InitChannelRequest(
                SimpleAuthorizeHttpConnection.generateLoginRequest(),
                secureElementAlias, !mApduHelper.isConnected(NfcManager.SecureElement.SMART_MX), mResendScript, Api.getVersion());

        SimpleSocketRequest message = new SimpleSocketRequest(SimpleSocketRequest.REQUEST_TYPE_POST, req);
        debug("init request created: " + req);

        // Cleared once it is in the request, so one failure is reported in one init only.
        mResendScript = false;

        // executing request
        debug("execution started");
        mConnector.execute(message);

        // read response
        SimpleSocketResponse len = null;

        SimpleSocketRequest request = new SimpleSocketRequest(SimpleSocketRequest.REQUEST_TYPE_GET, null);
        len = mConnector.execute(request);

        // An empty server response ends the session quietly; run then releases the connector and
        // pauses.
        if (len.getServerResponse().isNull()) {
            return;
        }

        BinaryProtocolMessage msg = len.getServerResponse().getMessage();

        if (msg.getType() != ApduProtocolMessageType.INIT_CHANNEL_RESP) {
            mConnector.release();
            return;
        }

        debug("init chanel request success");

        InitChannelResponse initChannelResponse = (InitChannelResponse) msg;
        debug("init chanel response is accepted: " + initChannelResponse.getInitStatus());

        switch (initChannelResponse.getInitStatus()) {
            case ACCEPTED:
                // The first post-accept message is read before the helper is locked.
                len = mConnector.execute(new SimpleSocketRequest(SimpleSocketRequest.REQUEST_TYPE_GET, null));
                // locked tracks whether this session holds the helper lock, so the finally block
                // unlocks only when it is held.
                mApduHelper.lock("ScriptLooper");
                boolean locked = true;
                try {
                    // In mock mode the SE connection is not restored, since APDUs go over HTTP.
                    if (MWConfig.getInstance().isMockSEEnabled() || restoreIfNeed()) {
                        while (len.getServerResponse().getMessage().getType() == ApduProtocolMessageType.SCRIPT) {
                            SecureElementScript script = (SecureElementScript) len.getServerResponse().getMessage();
                            // Non-critical scripts run with the lock released and critical ones
                            // retake it. For example, the order critical, non-critical, critical
                            // keeps the lock, releases it, then takes it again.
                            if (!script.isCritical() && locked) {
                                locked = false;
                                mApduHelper.unlock("ScriptLooper cause not critical");
                            } else if (script.isCritical() && !locked) {
                                mApduHelper.lock("ScriptLooper cause critical script");
                                locked = true;
                            }
                            debug("msg3:" + script);

                            ApduAction act = new ApduAction(script);
                            debug("has script action");

                            boolean res = executeScript(act);

                            // The script is posted back whether or not it succeeded; its commands
                            // now carry responses, error bytes or null.
                            SimpleSocketRequest scriptResult = new SimpleSocketRequest(SimpleSocketRequest.REQUEST_TYPE_POST, act.getScript());

                            mConnector.execute(scriptResult);

                            // After a failure the session ends, but the result has already been
                            // sent to the server.
                            if (!res) {
                                mConnector.release();
                                return;
                            }

                            request = new SimpleSocketRequest(SimpleSocketRequest.REQUEST_TYPE_GET, null);

                            len = mConnector.execute(request);

                        }

                        // Only CLOSE_CHANNEL tells the listener the queue is done and stops
                        // further sessions. Any other non-script type ends the loop without these
                        // steps, so run opens a new session after its pause.
                        if (len.getServerResponse().getMessage().getType() == ApduProtocolMessageType.CLOSE_CHANNEL) {
                            mApduQueueListener.changeState(false);
                            mNeedSeConnection = false;

                            CloseChannelMessage closeChannelMessage = new CloseChannelMessage();

                            debug("close channel getted:" + closeChannelMessage.getMessage());

                            try {
                                if (mApduHelper.isConnected(NfcManager.SecureElement.SMART_MX)) {
                                    mApduHelper.closeConnection(NfcManager.SecureElement.SMART_MX);
                                }
                            } catch (Exception e) {
                                error("mScriptExecuter.close() : " + e.toString());
                            }
                        }

                    } else {
                        // secure element connection is not restored yet
                        mConnector.release();
                        return;
                    }
                } finally {
                    if (locked) {
                        mApduHelper.unlock("ScriptLooper scrpt finished");
                    }
                }
                debug("socket timer:" + (System.currentTimeMillis() - timer));

                mConnector.release();
                break;

            // Any status other than ACCEPTED stops reconnection, tells the listener, and reports
            // the status to analytics.
            default:
                mApduQueueListener.changeState(false);
                mNeedSeConnection = false;
                mConnector.release();

                String cause = "catch unexpected answer for init tcp apdu channel: " + initChannelResponse.getInitStatus();

                Logger.e(CLASS_TAG, cause);
                AnalyticsUtils.getInstance(mCtx).sendError(new IllegalArgumentException(cause));
                break;
        }
    }

    /**
     * Waits the current timeout from ServiceStateType, then stores updateTimeout() for next time.
     * The logged seconds come from the previous stored value, which may differ from the wait
     * actually used.
     */
    private synchronized void waitForInterruptedMsec() {
        debug("wait (" + TimeUnit.MILLISECONDS.toSeconds(mTimeoutState) + ") sec.");
        try {

            mTimeoutState = ServiceStateType.getCurrentTimeout();
            wait(mTimeoutState);
            mTimeoutState = ServiceStateType.updateTimeout();
            Logger.d(CLASS_TAG, "end of wait");
        } catch (InterruptedException e) {
            Logger.d(CLASS_TAG, "interrupt wait");
            Thread.currentThread().interrupt();
            isInterruptRequest = true;
        }
    }

    /**
     * Sends the commands in order and stops at the first failure. Data of the commands after it is
     * set to null, so the returned script holds no unsent requests. For example, with 5 commands
     * and index 2 failing, the loop breaks at i=2, the second loop starts at 3, and it clears
     * indexes 3 and 4. When all succeed, i reaches size, the i++ makes it size+1, and nothing is
     * cleared.
     */
    private boolean executeScript(ApduAction apduAction) {
        debug("executeScript()...");
        int i = 0;
        boolean result = true;

        debug("before");
        printScript(apduAction);
        for (i = 0; i < apduAction.getSize(); i++) {

            result &= sendApdu(apduAction.getCommand(i));
            if (!result) {
                break;
            }
        }

        for (i++; i < apduAction.getSize(); i++) {
            ApduCommand toClean = apduAction.getCommand(i);
            toClean.setData(null);
        }

        debug("after");
        printScript(apduAction);
        return result;

    }

    /**
     * The failing command's data becomes the error text plus an 0xFF trailer, and the next init
     * request will report a resend.
     */
    private void onSendApduError(ApduCommand command, Exception e) {
        Logger.d(CLASS_TAG, "onSendApduError: %s %s", e.getMessage(), e.toString());
        mResendScript = true;

        byte[] errorBytes = serializeError(e);

        command.setData(errorBytes);
    }

    /**
     * Puts the element's response into the command and returns true only when a non-null response
     * matches the command's expectations. A failed "mmpp personalization" command, matched
     * ignoring case, is handled by onPersonalizationFailed; its 9000 result then goes through the
     * same expectation check.
     */
    private boolean sendApdu(ApduCommand command) {

        boolean result = false;

        byte[] req = command.getData();

        byte[] app = null;
        try {
            debug(">> SE :" + HexStuff.bytesToHexString(req));
            app = sendApdu(req);

            debug("SE >> :" + HexStuff.bytesToHexString(app));

            command.setData(app);

        } catch (Exception e) {

            if ("mmpp personalization".equalsIgnoreCase(command.getName())) {
                app = onPersonalizationFailed(e);
                command.setData(app);
            } else {
                try {
                    // Closes SMART_MX before recording the error; an interrupt while closing keeps
                    // the thread's interrupt status.
                    mApduHelper.closeConnection(NfcManager.SecureElement.SMART_MX);
                } catch (InterruptedException e1) {
                    // keep the interrupt so the looper can stop
                    Thread.currentThread().interrupt();
                }

                onSendApduError(command, e);

                return result;
            }
        }

        // A null response leaves result false, and the command's data has already been set to
        // null.
        if (app != null) {
            boolean expCheck = command.checkForExpectations(app);
            // On a mismatch the command keeps the response it actually got, and the SMART_MX
            // connection is closed.
            if (!expCheck) {
                // post error closing channel
                try {
                    if (mApduHelper.isConnected(NfcManager.SecureElement.SMART_MX)) {
                        mApduHelper.closeConnection(NfcManager.SecureElement.SMART_MX);
                    }
                } catch (Exception e) {
                    error("mScriptExecuter.close() : " + e.toString());
                }
                debug("checkForExpectations() fail");
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * Reports the failure with the wallet alias, then waits up to one minute on the monitor;
     * wakeup ends the wait early. It tries to restore SMART_MX and returns the bytes of "9000" as
     * the command's response, whether or not the restore worked.
     */
    private byte[] onPersonalizationFailed(Exception e) {
        Logger.d(CLASS_TAG, "onPersonalizationFailed");

        Map<String, String> params = new HashMap<String, String>();
        String walletId = WalletService.getServiceState().getWalletsAlias();
        params.put("WalletID", walletId);
        params.put("description", "mmpp personalization failed");
        AnalyticsUtils.getInstance(mCtx).sendError(e, params);

        Logger.d(CLASS_TAG, "onPersonalizationFailed: performing delay 1 min ...");
        synchronized (this) {
            try {
                long min1 = TimeUnit.MINUTES.toMillis(1);
                wait(min1);
            } catch (InterruptedException e1) {
                Logger.d(CLASS_TAG, "onPersonalizationFailed: delay interrupted");
            }
        }
        Logger.d(CLASS_TAG, "onPersonalizationFailed: performing delay finished");
        Logger.d(CLASS_TAG, "onPersonalizationFailed: resetting connection ...");

        try {
            Logger.d(CLASS_TAG, "onPersonalizationFailed: isConnected=%b", mApduHelper.isConnected(NfcManager.SecureElement.SMART_MX));
            mApduHelper.restoreConnection(NfcManager.SecureElement.SMART_MX);
        } catch (Exception restoreExc) {
            error("onPersonalizationFailed: closeConnection error : " + restoreExc.toString());
        }
        return HexStuff.hexStringToByteArray("9000");
    }

    /**
     * In mock mode it POSTs the request as hex text to the mock URL with keyset, cplc and
     * wallet-id headers, and decodes the hex body as the response. The wallet-id comes from the
     * first stored wallet, so at least one must exist. Otherwise the bytes go to SMART_MX through
     * the helper.
     */
    private byte[] sendApdu(byte[] req) throws Exception {
        byte[] app;

        if (MWConfig.getInstance().isMockSEEnabled()) {
            SimpleHttpConnector con = new SimpleHttpConnector();
            String uri = WalletService.getUrl(MOCK_APDU_URL);
            SimpleHttpRequest request = new SimpleHttpRequest(SimpleHttpRequest.REQUEST_TYPE_POST, uri, HexStuff.bytesToHexString(req).getBytes());
            request.addHeader(new Header(MOCK_HEADER_KEYSET, mApduQueueListener.getKeySet()));
            request.addHeader(new Header(MOCK_HEADER_CPLC, mApduQueueListener.getCplc()));
            ServiceContentInterface sci = new ServiceContentInterface(mCtx);
            WalletDataType wallet = (WalletDataType) sci.getAllWalletDatas().get(0);
            request.addHeader(new Header("wallet-id", wallet.getWalletId()));

            SimpleHttpResponse resp = con.execute(request);
            app = HexStuff.hexStringToByteArray(new String(resp.getBody()));
        } else {
            app = mApduHelper.sendApdu(NfcManager.SecureElement.SMART_MX, req);
        }
        return app;
    }

    /**
     * Both directions delegate to an ApduProtocolConverter built with the shared Gson instance.
     */
    @Override
    public byte[] encode(BinaryProtocolMessage msg) {
        return mConverter.encode(msg);
    }

    @Override
    public BinaryProtocolMessage decode(InputStream is) {
        return mConverter.decode(is);
    }

    /**
     * Appends four 0xFF bytes to the exception text; printScript uses that trailer to print the
     * data as text. For example, a 20-byte text gives a 24-byte array whose indexes 20 to 23 are
     * 0xFF.
     */
    private byte[] serializeError(Exception e) {
        int len = e.toString().getBytes().length;
        byte[] message = Arrays.copyOf(e.toString().getBytes(), len + 4);
        message[len] = (byte) 0xFF;
        message[len + 1] = (byte) 0xFF;
        message[len + 2] = (byte) 0xFF;
        message[len + 3] = (byte) 0xFF;
        return message;
    }

    /**
     * Data ending in the four-byte 0xFF trailer is logged as text and other data as spaced hex,
     * followed by that command's expectations. Null data is logged as "null" with no expectations.
     */
    private void printScript(ApduAction action) {

        debug(" === APDU ACTION ===");
        for (int i = 0; i < action.getSize(); i++) {
            ApduCommand command = action.getCommand(i);
            byte[] data = command.getData();
            if (data != null) {
                int len = data.length;
                if (len >= 4 && (data[len - 1] == (byte) 0xFF) && (data[len - 2] == (byte) 0xFF) && (data[len - 3] == (byte) 0xFF)
                        && (data[len - 4] == (byte) 0xFF)) {
                    debug("[" + i + "] : " + new String(data));
                } else {
                    debug("[" + i + "] : " + HexStuff.bytesToHexStringWithSpaces(data));
                }
                byte[][] exp = command.getExpectations();
                for (int j = 0; j < exp.length; j++) {
                    debug("\t\t [exp " + j + "] : " + HexStuff.bytesToHexStringWithSpaces(exp[j]));
                }
            } else {
                debug("[" + i + "] : " + data);
            }
        }
    }

    /**
     * Exposes the helper given to the four-argument constructor; it is null for the one-argument
     * constructor.
     */
    public SeApduHelper getApduHelper() {
        return mApduHelper;
    }

}
