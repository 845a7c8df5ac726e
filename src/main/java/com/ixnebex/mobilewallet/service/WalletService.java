/*
 * Sets up the wallet's background runtime and routes work to it. onCreate builds the content
 * interface, the operation manager, the event looper, a dedicated handler thread and a composite
 * operation handler that gets "hce" and/or "se" handlers, with a "stub" fallback when neither is
 * set up. It then restores secure-element and mobile-check state off the main thread. Persistent
 * flags live in the ServiceStateType held by ContentCache, and each change follows the same order:
 * read it, modify it, write it back. Other components call back through the listener methods here,
 * which update that state and wake the event or script looper.
 */
package com.ixnebex.mobilewallet.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixnebex.config.MWConfig;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.ContentCache;
import com.ixnebex.mobilewallet.content.ServiceContentInterface;
import com.ixnebex.mobilewallet.gcm.RegistrationIntentService;
import com.ixnebex.mobilewallet.operationmanager.OperationManager;
import com.ixnebex.mobilewallet.service.demo.DemoCardGenerator;
import com.ixnebex.mobilewallet.service.events.CreateCplcEvent;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.service.events.SeDumpUtils;
import com.ixnebex.mobilewallet.service.events.securesession.mcbp.BaseAgentRegistrationEvent;
import com.ixnebex.mobilewallet.service.operations.CBPOperationHandler;
import com.ixnebex.mobilewallet.service.operations.CompositeOperationHandler;
import com.ixnebex.mobilewallet.service.operations.SeOperationHandler;
import com.ixnebex.mobilewallet.service.operations.StubOperationHandler;
import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.ProcessResultHandler;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.TimeoutState;
import com.ixnebex.mobilewallet.types.data.ClientEntityOperationDataType;
import com.ixnebex.mobilewallet.types.data.ClientStateType;
import com.ixnebex.mobilewallet.types.data.MockDataType;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.types.data.ServiceStateType;
import com.ixnebex.mobilewallet.types.data.TimeoutInterval;
import com.ixnebex.mobilewallet.types.data.WalletDataType;
import com.ixnebex.mobilewallet.types.data.WalletMetaDataType;
import com.ixnebex.mobilewallet.types.data.WalletMetaListDataType;
import com.ixnebex.mobilewallet.types.data.WalletStateType;
import com.ixnebex.mobilewallet.types.data.products.ProductState;
import com.ixnebex.mobilewallet.utils.AndroidUtil;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.ixnebex.se.NfcManager;
import com.ixnebex.util.HexStuff;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.core.SecureElementInfo;
import ru.telvilor.innovation.tsm.backend.api.model.se.CbpSecureElement;
import ru.telvilor.innovation.tsm.backend.api.model.se.EmbeddedSecureElement;
import ru.evritro.mobilewallet.se.common.ApduQueueListener;
import ru.evritro.mobilewallet.se.common.ScriptLooper;

/**
 * Combines three roles: the started Android service, the listener for server events (route
 * results, process completion, socket state) and the listener for the APDU queue (changeState,
 * wakeUpScriptLooper). Most public methods only forward to mOperationHandler, mEventLooper or
 * mOperationManager, so they depend on onCreate having run.
 */
public class WalletService extends BaseWalletService implements
		ServerEventListener, ApduQueueListener {

	/**
	 * Built in initScriptLooper and set to null by the teardown runnable posted in onDestroy,
	 * which is why wakeUpScriptLooper and initiateEvent check it for null before waking it.
	 */
	private ScriptLooper mScriptLooper;
	private EventLooper mEventLooper;
	/**
	 * Holds the handlers under the keys "hce", "se" or "stub". getSecureElementInfos and
	 * onStartCommand decide what the device offers by checking these keys.
	 */
	private CompositeOperationHandler mOperationHandler;
	private OperationManager mOperationManager;
	private ProcessResultHandler mProcessResultHandler;
	/**
	 * Runs on a HandlerThread created in onCreate. Startup restore work and teardown both go
	 * through it, so teardown always runs after any startup work that is still queued. The
	 * teardown runnable quits its looper.
	 */
	private Handler mThreadedHandler;

	@Override
	public void onCreate() {
		sInstance = this;
		// disable keep-alive
		System.setProperty("http.keepAlive", "false");
		mContentInterface = new ServiceContentInterface(this);
		mOperationManager = new OperationManager(mContentInterface, this);
		mProcessResultHandler = new ProcessResultHandler(this);
		ContentCache.getInstance().init(mContentInterface, this);
		ServiceStateType serviceState = ContentCache.getInstance()
				.getServiceState();
		// A GCM update state of 1 is reset to 0 at each start. isGcmUpdateRequired tests for 0, so
		// the agent registration can be sent again after a restart.
		if (serviceState.getGcmUpdateState() == 1) {
			serviceState.setGcmUpdateState(0);
		}
		mEventLooper = new EventLooper(this, this);
		mEventLooper.setTimeoutState(serviceState.getTimeoutState());
		mEventLooper.setActive(serviceState.isActive());
		HandlerThread handlerThread = new HandlerThread(
				"Wallet service handler thread");
		handlerThread.start();
		Looper looper = handlerThread.getLooper();
		mThreadedHandler = new Handler(looper);
		mWalletServiceInterface = new WalletServiceInterfaceImpl(sInstance);
		initScriptLogic();
		// Any exception from the listener is only logged, so a faulty client cannot stop the rest
		// of onCreate.
		try {
			if (sWalletServiceListener != null) {
				sWalletServiceListener
						.onServiceConnect(sInstance.mWalletServiceInterface);
			}
		} catch (Exception e) {
			Logger.e("WalSer",
					"service connect failed: " + e.toString());
		}
		Logger.d("WalSer", "created.");
		super.onCreate();
		// The order here is fixed. CPLC creation comes first, then restoreSeState uses the
		// mOperationHandler built by initScriptLogic above, and then pending mobile checks are
		// restarted. All three run on the handler thread, not the main thread.
		mThreadedHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!AndroidUtil.isDebuggable(WalletService.this))
					Logger.removeLogFile();
				createCplc();
				restoreSeState();
				restoreMobileCheck();
			}
		});
		mEventLooper.startLooper();
		preparePlayServices();
		if (AndroidUtil.isDebugVersion(this)) {
			new DemoCardGenerator(this).start();
		}

	}

	@Override
	protected void handleIntent(Intent intent) {
		// Each incoming intent retries Play Services setup while no GCM token is stored, so
		// registration can still succeed after a failed first attempt.
		if (TextUtils.isEmpty(getServiceState().getGcmToken())) {
			preparePlayServices();
		}
		super.handleIntent(intent);
	}

	private void preparePlayServices() {
		// Registration is started only when the HCE handler was set up, which sets sHceAvailable,
		// and Play Services are reported available.
		if (sHceAvailable && checkPlayServices()) {
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}
	}

	/**
	 * A wallet that still has its mobile-check flag set at startup has the flag cleared and saved
	 * first, and only then is the check operation queued again. Each flagged wallet is therefore
	 * restarted once per service start.
	 */
	private void restoreMobileCheck() {
		List<WalletDataType> allWallets = getAllWallets();
		for (WalletDataType wallet : allWallets) {
			if (wallet.isMobileCheck()) {
				wallet.setMobileCheck(false);
				mContentInterface.updateData(wallet);
				startInternalOperation("com.ixnebex.mobilewallet.cbp.ACTION_MOBILE_CHECK",
						wallet.getEntityId());
			}
		}
	}

	private boolean checkPlayServices() {
		// The value -1 is kept when GCM is disabled in the config. It then falls into the default
		// branch, so the stored GCM uid and token are cleared and false is returned, the same as
		// when Play Services are missing.
		int resultCode = -1;
		if (!MWConfig.getInstance().isNoGcm()) {
			resultCode = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(this);
			Logger.d("WalSer",
					"checkPlayServices: resultCode=%d, message=%s", resultCode,
					GooglePlayServicesUtil.getErrorString(resultCode));
		}
		boolean result = true;
		switch (resultCode) {
		case ConnectionResult.SUCCESS:
			break;
		default:
			ServiceStateType state = getServiceState();
			state.setGcmClientUid(null);
			state.setGcmToken(null);
			state.setGcmUpdateState(0);
			setServiceState(state);
			Logger.e("WalSer",
					"checkPlayServices: error Google Play Services is not available. error="
							+ resultCode);
			result = false;
			break;
		}
		return result;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.ixnebex.mobilewallet.hce.ACTION_ROUTE_FAST_PAYMENT".equals(action)) {
				Logger.d("CloudBasedPayments",
						"Route actions to fast payment");

				final WalletStateType walletState = mContentInterface
						.getWalletState();
				final String defaultCard = walletState.getDefaultCard();
				if (!TextUtils.isEmpty(defaultCard)) {
					IS_FAST_PAYMENT = true;
				}
			} else if ("com.ixnebex.mobilewallet.hce.ACTION_ROUTE_SERVICE".equals(action)) {
				Logger.d("CloudBasedPayments", "Route actions to service");
				IS_FAST_PAYMENT = false;
			} else if ("com.ixnebex.mobilewallet.ACTION_HCE_COMMAND_APDU".equals(action)) {
				if (mOperationHandler.supportsOperationType("hce")) {
					byte[] apdu = intent.getByteArrayExtra("com.ixnebex.mobilewallet.HCE_APDU");
					Logger.d("CloudBasedPayments",
							"WalletService APDU received: "
									+ HexStuff.bytesToHexString(apdu));
					byte[] responseApdu = mOperationHandler.processApdu(apdu,
							"hce");
					// A null response means the handler has nothing to send back, so no broadcast
					// is made.
					if (responseApdu != null) {
						Logger.d("CloudBasedPayments",
								"WalletService response APDU : "
										+ HexStuff.bytesToHexString(responseApdu));
						Intent answerIntent = new Intent(
								"com.ixnebex.mobilewallet.ACTION_HCE_RESPONSE_APDU");
						answerIntent.putExtra("com.ixnebex.mobilewallet.HCE_APDU", responseApdu);
						LocalBroadcastManager.getInstance(this).sendBroadcast(
								answerIntent);
					}
				} else {
					Logger.d("CloudBasedPayments",
							"Ignore HCE-managed apdu for non hce builds");
				}
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * HCE is tried before SE, and the script looper is built last because its constructor needs
	 * the SE handler's APDU helper when SE is present.
	 */
	private void initScriptLogic() {
		mOperationHandler = new CompositeOperationHandler();
		boolean hceHandlerInited = initHceOperationHandler();
		boolean seHandlerInited = initSeOperationHandler();
		initScriptLooper(seHandlerInited);
		Logger.d("WalSer",
				"initScriptLogic: hceHandlerInited=%b, seHandlerInited=%b",
				hceHandlerInited, seHandlerInited);
		// The stub is added only when both real handlers failed, so mOperationHandler always has
		// at least one entry.
		if (!hceHandlerInited && !seHandlerInited) {
			StubOperationHandler operationHelper = new StubOperationHandler();
			operationHelper.init(this);
			mOperationHandler.addOperationHandler("stub",
					operationHelper);
		}
		sHceAvailable = hceHandlerInited;
	}

	private void initScriptLooper(boolean seHandlerInited) {
		if (seHandlerInited) {
			// This cast holds because the "se" key is only ever registered with a
			// SeOperationHandler in initSeOperationHandler. The script looper opens an SE
			// connection at start according to the persisted flag.
			SeOperationHandler seOperationHandler = (SeOperationHandler) mOperationHandler
					.getOperationHandler("se");
			mScriptLooper = new ScriptLooper(this, this, ContentCache
					.getInstance().getServiceState().isNeedOpenSeConnection(),
					seOperationHandler.getApduHelper());
		} else {
			mScriptLooper = new ScriptLooper(this);
		}
	}

	private boolean initSeOperationHandler() {
		Logger.d("WalSer", "initSeOperationHandler");
		boolean inited = false;
		try {
			SeOperationHandler operationHelper = new SeOperationHandler(
					mContentInterface);
			operationHelper.init(this);
			mOperationHandler.addOperationHandler("se",
					operationHelper);
			inited = true;
		} catch (Throwable t) {
			Logger.e("WalSer",
					"initSeOperationHandler:  se not found: " + t.toString());
			Logger.printStackTrace(t);
		}
		return inited;
	}

	private boolean initHceOperationHandler() {
		boolean inited = false;
		Logger.d("WalSer", "initHceOperationHandler");
		CBPOperationHandler operationHelper = new CBPOperationHandler(this,
				mContentInterface);
		try {
			operationHelper.init(this);
			mOperationHandler.addOperationHandler("hce",
					operationHelper);
			Logger.d("CloudBasedPayments",
					"initHceOperationHandler: APDU receiver successfully registered");
			inited = true;
		} catch (UnsupportedOperationException e) {
			Logger.e("WalSer",
					"Init script failed, HCE support not found: "
							+ e.toString());
		}
		return inited;
	}

	public Set<String> getAvailableOperationHandlers() {
		return mOperationHandler.getAvailableHandlers();
	}

	public void restoreSeState() {
		// All active products are disabled first. Then the default payment card and the default
		// MIFARE service are re-enabled by service reference. A reference without a product gives
		// UNEXPECTED_FAIL in scriptLooperAction, and that result is ignored here.
		disableAllActiveProducts();
		WalletStateType state = mContentInterface.getWalletState();
		if (!TextUtils.isEmpty(state.getDefaultCard())) {
			scriptLooperAction(ClientStatusCode.RESTORE_DEFAULT_CARD_STATE,
					mContentInterface.getProductByServiceReference(state
							.getDefaultCard()));
		}
		if (!TextUtils.isEmpty(state.getDefaultMifare())) {
			scriptLooperAction(ClientStatusCode.RESTORE_DEFAULT_CARD_STATE,
					mContentInterface.getProductByServiceReference(state
							.getDefaultMifare()));
		}
	}

	private void createCplc() {
		// With the mock SE, a CPLC is generated only once: a CreateCplcEvent built from the device
		// id is sent through initiateEvent when the mock data has none. With a real SE, the CPLC
		// is only read and logged, and a failed read does not stop startup.
		if (MWConfig.getInstance().isMockSEEnabled()) {
			MockDataType mock = mContentInterface.getMockData();
			if (mock.getCplc() == null) {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String imei = telephonyManager.getDeviceId();
				CreateCplcEvent event = new CreateCplcEvent(imei);
				initiateEvent(event);
			}
		} else {
			try {
				Logger.d("WalSer", "cplc : "
						+ HexStuff.bytesToHexString(mOperationHandler
								.getCplc(NfcManager.SecureElement.SMART_MX)));
			} catch (Exception e) {
				Logger.e("WalSer", "failed to retrieve cplc");
			}
		}
	}

	@Override
	public void onDestroy() {
		Logger.d("WalSer", "onDestroy()");
		if (mThreadedHandler != null) {
			// Teardown runs on the handler thread, while super.onDestroy below returns at once,
			// before the runnable has run. The looper is quit outside the try block, so the thread
			// ends even when the listener or a looper throws during destroy.
			mThreadedHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						Logger.d("WalSer", "");
						Logger.d("WalSer",
								"sWalletServiceListener: "
										+ sWalletServiceListener);
						if (sWalletServiceListener != null) {
							sWalletServiceListener.onServiceDisconnect();
						}
						sInstance = null;
						Logger.d("WalSer", "mScriptLooper: "
								+ mScriptLooper);
						if (mScriptLooper != null) {
							mScriptLooper.destroy();
						}
						Logger.d("WalSer", "mEventLooper: "
								+ mEventLooper);
						if (mEventLooper != null) {
							mEventLooper.destroy();
						}
						mScriptLooper = null;
						mEventLooper = null;
					} catch (Exception e) {
					}
					mThreadedHandler.getLooper().quit();
				}
			});
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Logger.d("WalSer", "onDestroy()");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind. They reach the service through
		// sWalletServiceListener and the interface passed to it in onCreate.
		return null;
	}

	/**
	 * A null product always gives UNEXPECTED_FAIL. With the mock SE, only the enable and disable
	 * slot codes change the stored wallet state (setting or removing the default service, with
	 * state 0). Every code returns SUCCESS without touching hardware. Otherwise the composite
	 * handler does the work, and an interrupt becomes UNEXPECTED_FAIL.
	 */
	public EnableEmulationResult scriptLooperAction(ClientStatusCode code,
			ProductInfoType product) {
		EnableEmulationResult result;
		if (product == null) {
			result = EnableEmulationResult.UNEXPECTED_FAIL;
		} else {
			try {
				Logger.d("WalSer", "metainfo: " + code + ":"
						+ product.getServiceId());
				if (MWConfig.getInstance().isMockSEEnabled()) {
					if (code == ClientStatusCode.ENABLE_DEFAULT_SLOT) {
						WalletStateType walletState = mContentInterface
								.getWalletState();
						walletState.setDefaultService(product);
						walletState.setDefaultServiceState(product, 0);
						mContentInterface.updateData(walletState);
					} else if (code == ClientStatusCode.DISABLE_DEFAULT_SLOT) {
						WalletStateType walletState = mContentInterface
								.getWalletState();
						walletState.removeDefaultService(product);
						walletState.setDefaultServiceState(product, 0);
						mContentInterface.updateData(walletState);
					}
					result = EnableEmulationResult.SUCCESS;
				} else {
					result = mOperationHandler.scriptLooperAction(code, product);
				}
			} catch (InterruptedException e) {
				result = EnableEmulationResult.UNEXPECTED_FAIL;
			}
		}
		return result;
	}

	@Override
	@Deprecated
	public void setWalletId(String walletId) {
	}

	@Override
	public void wakeUpScriptLooper(String cplc) {
		// The need-connection flag and the CPLC alias are saved before the looper is woken.
		// initScriptLooper reads the flag on the next start, so the request survives a service
		// restart.
		ServiceStateType serviceState = ContentCache.getInstance()
				.getServiceState();
		serviceState.setNeedOpenSeConnection(true);
		serviceState.setSecureElementAlias(cplc);
		ContentCache.getInstance().setServiceState(serviceState);
		if (mScriptLooper != null) {
			mScriptLooper.setNeedSeConnection(true);
			mScriptLooper.wakeup();
		}
	}

	public void initiateEvent(Event event) {
		// For async events, fresh timeout intervals are stored first so the event looper sees
		// them. If GCM registration is still pending, a registration event is queued ahead of the
		// caller's event, so the server learns the token first.
		if (event.getResultCode().isAsync()) {
			setTimeoutIntervals(createTimeoutIntervals());
		}

		if (isGcmUpdateRequired()) {
			mEventLooper
					.initiateEvent(new BaseAgentRegistrationEvent(
							getPackageName()));
		}
		mEventLooper.initiateEvent(event);
		if (mScriptLooper != null) {
			mScriptLooper.wakeup();
		}
	}

	private boolean isGcmUpdateRequired() {
		ServiceStateType serviceState = ContentCache.getInstance()
				.getServiceState();
		// All four conditions must hold: no update done yet (state 0), a non-empty token, an
		// active service and an existing service interface.
		return serviceState.getGcmUpdateState() == 0
				&& !TextUtils.isEmpty(serviceState.getGcmToken())
				&& serviceState.isActive() && mWalletServiceInterface != null;
	}

	@Override
	public synchronized void processFinished(AbstractProcess process) {
		TimeoutState timeoutState = process.getTimeoutState();
		// wait until the event looper is available
		while (mEventLooper == null) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				return;
			}
		}

		boolean hasActiveProcess = mEventLooper.hasActiveProcess();
		Logger.d("WalSer", "has active process: "
				+ hasActiveProcess);
		if (!hasActiveProcess) {
			ServiceStateType serviceState = ContentCache.getInstance()
					.getServiceState();
			serviceState.setTimeoutState(timeoutState);
			ContentCache.getInstance().setServiceState(serviceState);
			mEventLooper.setTimeoutState(ContentCache.getInstance()
					.getServiceState().getTimeoutState());
		}
		checkBlocking(process);
		mProcessResultHandler.processFinished(process);
	}

	/**
	 * The intervals are stored as JSON in the service state, and the looper is then woken so it
	 * reads them on its next pass.
	 */
	public void setTimeoutIntervals(ArrayList<TimeoutInterval> intervals) {
		String jsonIntervals = GsonInstance.getGson().toJson(intervals);
		ServiceStateType serviceState = ContentCache.getInstance()
				.getServiceState();
		serviceState.setTimeoutIntervals(jsonIntervals);
		ContentCache.getInstance().setServiceState(serviceState);
		mEventLooper.wakeup();
	}

	/**
	 * The parameter holds a duration in milliseconds as a string, not an absolute time.
	 * checkBlocking adds the current time to it. For example, "60000" received at time T gives a
	 * stored blockedUntil of T + 60000.
	 */
	public static final String KEY_BLOCKED_UNTIL = "timeToUnblockMs";

	private void checkBlocking(AbstractProcess process) {
		// Only a WALLET_TEMPORARY_BLOCKED result is handled. The blocked-until time is saved on
		// the client state of the entity that owns the operation. Long.valueOf throws
		// NumberFormatException for a value that is not numeric.
		if (process.getCode() == CommonContentResponseCode.WALLET_TEMPORARY_BLOCKED) {
			String blockedUntil = (String) process.getParams().get(KEY_BLOCKED_UNTIL);
			Logger.d("WalSer", "blocked until: "
					+ blockedUntil);
			if (blockedUntil != null) {
				int entityId = mContentInterface.getEntityByOperationId(
						process.getOperationId()).getId();
				ClientStateType state = mContentInterface
						.getClientState(entityId);

				final long till = Long.valueOf((String) process.getParams().get(
						KEY_BLOCKED_UNTIL))
						+ System.currentTimeMillis();
				state.setBlockedUntil(till);
				mContentInterface.updateData(state);
				// A zero or negative duration still stores blockedUntil but starts no timer.
				if ((till - System.currentTimeMillis()) > 0) {
					startCheckBlockingTimer(till);
				}
			}

		}
	}

	/**
	 * A single pending timer is allowed: both fields are reset only after checkWalletBlockingState
	 * has been called. While a timer waits, later block notices store their time but start no new
	 * thread.
	 */
	private Runnable mCheckBlockingStateRunnable;
	private Thread mCheckBlockingStateThread;

	private void startCheckBlockingTimer(final long till) {
		if (mCheckBlockingStateRunnable == null
				&& mCheckBlockingStateThread == null) {
			mCheckBlockingStateRunnable = new Runnable() {
				@Override
				public void run() {
					// The remaining time is recomputed when the thread starts. For example, if
					// till is 5000 ms ahead, the thread sleeps 5000 ms and then asks the service
					// interface to check the blocking state. An interrupt returns without the
					// check.
					long time = till - System.currentTimeMillis();
					Logger.d("WalSer",
							"check blocking timer started: " + time);
					if (time > 0) {
						try {
							Thread.sleep(time);
						} catch (InterruptedException e) {
							Logger.d("WalSer",
									"check blocking state interrupted");
							return;
						}
					}
					if (mWalletServiceInterface != null) {
						Logger.d("WalSer",
								"calling checkWalletBlockingState");
						mWalletServiceInterface.checkWalletBlockingState();
						mCheckBlockingStateThread = null;
						mCheckBlockingStateRunnable = null;
					}

				}
			};
			mCheckBlockingStateThread = new Thread(mCheckBlockingStateRunnable);
			mCheckBlockingStateThread.start();
		}
	}

	@Override
	public void changeState(boolean needSeConnection) {
		ServiceStateType serviceState = ContentCache.getInstance()
				.getServiceState();
		// The flag is persisted either way, but the event looper is woken only when the SE
		// connection is no longer needed, so queued events go out once the SE session is released.
		serviceState.setNeedOpenSeConnection(needSeConnection);
		ContentCache.getInstance().setServiceState(serviceState);
		if (!needSeConnection) {
			mEventLooper.wakeup();
		}
	}

	@Override
	public boolean isActive() {
		return ContentCache.getInstance().getServiceState().isActive();
	}

	@Override
	public void setActive() {
		ServiceStateType serviceState = ContentCache.getInstance()
				.getServiceState();
		serviceState.setActive(true);
		ContentCache.getInstance().setServiceState(serviceState);
		// The active flag is read back from the cache after the write, so the event looper follows
		// the stored value.
		mEventLooper.setActive(ContentCache.getInstance().getServiceState()
				.isActive());
	}

	@Override
	public String getCplc() {
		MockDataType mock = mContentInterface.getMockData();
		return mock.getCplc();
	}

	/**
	 * Reads the CPLC live from the SMART_MX secure element. The overload below passes its throwAll
	 * flag through to the handler unchanged.
	 */
	public byte[] getCplcBytes() throws Exception {
		return mOperationHandler.getCplc(NfcManager.SecureElement.SMART_MX);
	}

	public byte[] getCplcBytes(boolean throwAll) throws Exception {
		return mOperationHandler.getCplc(NfcManager.SecureElement.SMART_MX, throwAll);
	}

	@Override
	public String getKeySet() {
		MockDataType mock = mContentInterface.getMockData();
		return mock.getKeySet();
	}

	public void createIssueProcess(ServiceResultId resultId, long serviceId,
			String offerId, String updateId, String sessionId,
			String showCaseOfferDescriptor, String serviceReference) {
		// productId starts as the id the event looper links to the session. For a new card issue,
		// that id is passed to addRestorableProduct and replaced by the id it returns. Updates,
		// reissues and applet replacements need a service reference and stop with only a log line
		// when it is null. Every path that continues stores the session id, sets the RESTORATION
		// state, saves the product and then creates the issue process.
		int productId = mEventLooper.getProductIdBySession(sessionId);
		ProductInfoType product;
		switch (resultId) {
		case CARD_ISSUE_RESULT:
			productId = mContentInterface.addRestorableProduct(productId,
					serviceId, offerId, showCaseOfferDescriptor);
			product = mContentInterface.getProductInfo(productId);
			break;
		case UPDATE_ISSUE_RESULT:
			if (serviceReference == null) {
				Logger.e("WalSer",
						"can't handle update for unknown service");
				return;
			}
			product = mContentInterface
					.getProductByServiceReference(serviceReference);
			productId = product.getProductId();
			// An update leaves ACTIVE as the state to return to, while a reissue or replacement
			// below leaves BLOCKED and sets the reissue mark.
			product.setLastState(ProductState.ACTIVE);
			break;
		case REISSUE_SERVICE_RESULT:
		case REPLACE_APPLET_RESULT:
			if (serviceReference == null) {
				Logger.e("WalSer",
						"can't handle reissue for unknown service");
				return;
			}
			product = mContentInterface
					.getProductByServiceReference(serviceReference);
			productId = product.getProductId();
			product.setLastState(ProductState.BLOCKED);
			product.setReissue(true);
			break;
		default:
			Logger.e("WalSer",
					"fail to create process, invalid resultId: " + resultId);
			return;
		}
		product.addParam("sessionId", sessionId);
		product.setState(ProductState.RESTORATION);
		mContentInterface.updateData(product);
		mEventLooper.createIssueProcess(productId, serviceId, sessionId,
				showCaseOfferDescriptor, resultId);
	}

	@Override
	public void checkDefaultCardState() {
		// Does nothing while the service interface is missing. Each meta returned for 0 is saved
		// before its send call is made.
		if (mWalletServiceInterface != null) {
			WalletMetaListDataType metaList = mContentInterface
					.getWalletMetas(0);
			for (WalletMetaDataType meta : metaList.getValues()) {
				// marked as sent, so later turns of the loop do not send it again; a failed send
				// puts it back to 0 (WalletMetaResultWrapper)
				meta.setSyncState(1);
				mContentInterface.updateData(meta);
				mWalletServiceInterface.sendWalletMeta(meta.getKey(),
						meta.getValue(), meta.getClientId());
			}
		}
	}

	public String getCardImage(ProductInfoType main) {
		return mOperationHandler.getCardImage(main);
	}

	public String getOfflineBalance(int productId) {
		// Returns null when no product exists for the id, without asking the handler.
		ProductInfoType product = mContentInterface.getProductInfo(productId);
		String balance = null;
		if (product != null) {
			balance = mOperationHandler.getBalance(product);
		}
		return balance;
	}

	@Override
	public void socketStateChanged(boolean isSocketEvents) {
		ServiceStateType serviceState = ContentCache.getInstance()
				.getServiceState();
		serviceState.setSocketEvents(isSocketEvents);
		ContentCache.getInstance().setServiceState(serviceState);
	}

	public EnableEmulationResult disableAllActiveProducts() {
		// With the mock SE there are no products to turn off, so SUCCESS is returned.
		return MWConfig.getInstance().isMockSEEnabled() ? EnableEmulationResult.SUCCESS
				: mOperationHandler.disableAllActiveProducts();
	}

	@Override
	public void checkPeriodicData() {
	}

	public EnableEmulationResult payEnable(ProductInfoType productInfoType,
			String mobilePIN) {
		return mOperationHandler.payEnable(productInfoType, mobilePIN);
	}

	public EnableEmulationResult payDisable(ProductInfoType productInfoType) {
		return mOperationHandler.payDisable(productInfoType);
	}

	public int getPaymentAvailable(ProductInfoType productInfoType) {
		return mOperationHandler.getPaymentAvailable(productInfoType);
	}

	/**
	 * Puts a fresh operation for the same entity and action back in the queue. The old process and
	 * operation are removed first, so only one process runs for that action. The overload below
	 * lets the operation manager build the replacement instead and returns it.
	 */
	public void resetOperation(String uid) {
		ClientEntityOperationDataType operation = mContentInterface
				.getOperationByUid(uid);
		mEventLooper.removeProcess(operation.getId());
		mOperationManager.removeOperation(operation);
		mOperationManager.addNewOperations(operation.getEntityId(),
				operation.getAction());
	}

	public ClientEntityOperationDataType resetOperation(
			ClientEntityOperationDataType operation) {
		ClientEntityOperationDataType newOperation = mOperationManager
				.resetOperation(operation);
		mEventLooper.removeProcess(operation.getId());
		return newOperation;
	}

	public void removeOperation(String uid) {
		ClientEntityOperationDataType operation = mContentInterface
				.getOperationByUid(uid);
		mOperationManager.removeOperation(operation);
		mEventLooper.removeProcess(operation.getId());
	}

	public void removeProcess(int operationId) {
		mEventLooper.removeProcess(operationId);
	}

	public void removeProcess(AbstractProcess process) {
		mEventLooper.removeProcess(process);
	}

	public void operationResultProcessed(ClientEntityOperationDataType operation) {
		// The success flag is taken from the event looper before the process is removed, because
		// removing it first would lose that result. If an IllegalStateException is thrown, it is
		// logged and the process stays in the looper.
		try {
			operation.setFinishedSuccessfully(mEventLooper
					.isProcessSuccess(operation.getId()));
			mOperationManager.operationResultProcessed(operation);
			mEventLooper.removeProcess(operation.getId());
		} catch (IllegalStateException e) {
			Logger.e("WalSer",
					"fail to handle process operation cause of exceprion: "
							+ e.toString());
		}
	}

	public void operationResultProcessed(
			ClientEntityOperationDataType operation, boolean resetOperation) {
		try {
			operation.setFinishedSuccessfully(mEventLooper
					.isProcessSuccess(operation.getId()));
			mOperationManager.operationResultProcessed(operation);
			// The optional reset runs after the result is recorded and before the process is
			// removed, the same order as resetOperation(operation).
			if (resetOperation) {
				mOperationManager.resetOperation(operation);
			}
			mEventLooper.removeProcess(operation.getId());
		} catch (IllegalStateException e) {
			Logger.e("WalSer",
					"fail to handle process operation cause of exceprion: "
							+ e.toString());
		}
	}

	public OperationManager getOperationManager() {
		return mOperationManager;
	}

	@Override
	public void setRouteResults(String eventHost, int eventPort,
			String apduHost, int apduPort, int entityId) {
		Logger.e("WalSer", "new data event: " + eventHost
				+ ":" + eventPort);
		Logger.e("WalSer", "new data apdu: " + apduHost + ":"
				+ apduPort);
		// The APDU host and port are stored once for the whole service, while the event host and
		// port are stored on the wallet for the given entity. Only then is the base class told.
		ServiceStateType serviceState = ContentCache.getInstance()
				.getServiceState();
		serviceState.setApduPort(apduPort);
		serviceState.setApduHost(apduHost);
		ContentCache.getInstance().setServiceState(serviceState);
		WalletDataType walletData = mContentInterface.getWalletData(entityId);
		walletData.setEventPort(eventPort);
		walletData.setEventHost(eventHost);
		mContentInterface.updateData(walletData);
		super.setRouteResults(eventHost, eventPort, apduHost, apduPort, entityId);
	}

	@Override
	protected ServiceStateType getInnerServiceState() {
		return ContentCache.getInstance().getServiceState();
	}

	@Override
	protected void setServiceState(ServiceStateType serviceState) {
		// The active flag is pushed to the event looper on every write, so the looper always
		// matches the stored state.
		ContentCache.getInstance().setServiceState(serviceState);
		mEventLooper.setActive(ContentCache.getInstance().getServiceState()
				.isActive());
	}

	/**
	 * Returns null when no WalletService instance is live. Otherwise the list has one entry for
	 * each of "hce" and "se" that are present, HCE first. The SE entry can hold a null embedded
	 * element when its CPLC cannot be read.
	 */
	public static List<SecureElementInfo> getSecureElementInfos() {
		List<SecureElementInfo> list = null;
		if (sInstance instanceof WalletService) {
			WalletService service = (WalletService) sInstance;
			list = new ArrayList<SecureElementInfo>();
			Set<String> availableHandlers = service
					.getAvailableOperationHandlers();
			if (availableHandlers.contains("hce")) {
				SecureElementInfo secureElementInfo = new SecureElementInfo();
				secureElementInfo.setCbpSecureElement(new CbpSecureElement());
				list.add(secureElementInfo);
			}
			if (availableHandlers.contains("se")) {
				SecureElementInfo secureElementInfo = new SecureElementInfo();
				secureElementInfo
						.setEmbeddedSecureElement(getEmbeddedSecureElement());
				list.add(secureElementInfo);
			}
		}
		return list;
	}

	private static EmbeddedSecureElement getEmbeddedSecureElement() {
		EmbeddedSecureElement se = null;
		if (sInstance instanceof WalletService) {
			WalletService serv = (WalletService) sInstance;
			se = new EmbeddedSecureElement();
			ServiceStateType serviceState = getServiceState();
			String cplc = serviceState.getCplc();
			// An empty stored CPLC or the literal string "null" counts as missing. It is then
			// fetched, from mock data or from the SE as hex, and cached in the service state. Null
			// bytes return null without caching, and any exception gives a null element.
			if (TextUtils.isEmpty(cplc) || "null".equals(cplc)) {
				try {
					if (MWConfig.getInstance().isMockSEEnabled()) {
						cplc = serv.getCplc();
						se.setCplc(cplc);
					} else {
						byte[] cplcBytes = serv.getCplcBytes();
						if (cplcBytes == null) {
							return null;
						}
						cplc = HexStuff.bytesToHexString(cplcBytes);
						se.setCplc(cplc);
					}
					serviceState.setCplc(cplc);
					updateServiceState(serviceState);
				} catch (Exception e) {
					Logger.e("WalSer",
							"cplc request failed: " + e);
					se = null;
				}
			} else {
				se.setCplc(cplc);
			}
		}

		return se;
	}

	@Override
	public SeDumpUtils createSeDumpUtils() {
		// The dump tool shares the script looper's APDU helper, so it uses the same channel to the
		// secure element as the script looper.
		return new SeDumpUtils(this, mScriptLooper.getApduHelper());
	}

}
