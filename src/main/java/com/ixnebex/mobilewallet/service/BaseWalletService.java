/*
 * Base for the wallet's Android service. Start intents pass an authorization check and then go to
 * an IntentCommandsHandler. Internal operations are stored through the ServiceContentInterface and
 * posted directly to that same handler on the service's Handler. Static helpers reach the
 * service's state, secure sessions, wallets and assets through sInstance, and return null or empty
 * results when it is absent. Route results received as a RouteListener fill per-entity event host
 * and port maps, which getUrl prefers over the configured TSM address. Error messages are built as
 * JSON from a cached error_list.json asset.
 */
package com.ixnebex.mobilewallet.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.config.MWConfig;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.ContentCache;
import com.ixnebex.mobilewallet.content.ServiceContentInterface;
import com.ixnebex.mobilewallet.service.auth.IntentAuthorizationAgent;
import com.ixnebex.mobilewallet.types.data.ClientEntityDataType;
import com.ixnebex.mobilewallet.types.data.ClientEntityOperationDataType;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.types.data.ServiceStateType;
import com.ixnebex.mobilewallet.types.data.TimeoutInterval;
import com.ixnebex.mobilewallet.types.data.WalletDataType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCodeResolver;

public abstract class BaseWalletService extends Service implements RouteListener {

	public static final String CLASS_TAG = "WalSer";

	/**
	 * Offsets from the current time for the three deadlines built by createTimeoutIntervals: 1, 5
	 * and 30 minutes.
	 */
	public static final long FAST_INTERVAL_TIME = TimeUnit.MINUTES.toMillis(1);
	public static final long MEDIUM_INTERVAL_TIME = TimeUnit.MINUTES
			.toMillis(5);
	public static final long SLOW_INTERVAL_TIME = TimeUnit.MINUTES
			.toMillis(30);

	public static final String ACTION_HCE_COMMAND_APDU = "com.ixnebex.mobilewallet.ACTION_HCE_COMMAND_APDU";
	public static final String ACTION_HCE_RESPONSE_APDU = "com.ixnebex.mobilewallet.ACTION_HCE_RESPONSE_APDU";
	public static final String EXTRA_HCE_APDU = "com.ixnebex.mobilewallet.HCE_APDU";
	public static final String ACTION_ROUTE_FAST_PAYMENT = "com.ixnebex.mobilewallet.hce.ACTION_ROUTE_FAST_PAYMENT";
	public static final String ACTION_ROUTE_SERVICE = "com.ixnebex.mobilewallet.hce.ACTION_ROUTE_SERVICE";
	/**
	 * Actions that isAuthorized lets through without an API key or token check.
	 */
	private static final List<String> sPublicActions = new ArrayList<String>();

	public static boolean IS_FAST_PAYMENT = true;

	private static final String KEY_ERROR_CODE = "errorCode";
	private static final String KEY_ERROR_TEXT = "errorText";
	private static final String KEY_ERROR_ACTIONS = "errorActions";

	/**
	 * Cached text of error_list.json, filled on the first successful load and reused afterwards.
	 */
	private static String sErrorsList;

	static {
		sPublicActions
				.add("com.ixnebex.mobilewallet.ACTION_COMMAND_PING");
	}

	/**
	 * Event host and port per entity id, written by setRouteResults and read by getUrl(String,
	 * int).
	 */
	private static Map<Integer, String> sEventHost = new HashMap<Integer, String>();
	private static Map<Integer, Integer> sEventPort = new HashMap<Integer, Integer>();
	/**
	 * Path taken from the TSM address by generatePostfix; one value shared by all entities and
	 * overwritten by every route result.
	 */
	private static String sPostfix = "";

	/**
	 * The static helpers below return null, do nothing or return an empty list while this is null.
	 */
	protected static BaseWalletService sInstance;
	protected WalletServiceInterface mWalletServiceInterface;
	protected ServiceContentInterface mContentInterface;
	private IntentCommandsHandler mIntentCommandsHandler;
	private Handler mHandler;

	protected static WalletServiceListener sWalletServiceListener;

	private static IntentAuthorizationAgent sIntentAuthorizationAgent;

	protected static boolean sHceAvailable = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.setContext(this);

		// The handler receives the current values of both interface fields, so they must already
		// be set when this runs; later assignments to the fields do not reach it.
		mIntentCommandsHandler = new IntentCommandsHandler(
				mWalletServiceInterface, this, mContentInterface);
		// Created on the thread running onCreate, so posted internal operations run on that
		// thread's looper after the posting caller returns.
		mHandler = new Handler();
	}

	protected void handleIntent(Intent intent) {
		MWConfig config = MWConfig.getInstance();
		// When the config is already authorized, isAuthorized is not called and no failure
		// broadcast can be sent; an intent failing both checks is dropped here without further
		// action.
		if (config.isAuthorized() || isAuthorized(intent)) {
			mIntentCommandsHandler.handleIntent(intent);
		}
	}

	protected abstract ServiceStateType getInnerServiceState();

	protected abstract void setServiceState(ServiceStateType serviceState);

	public abstract boolean isActive();

	public abstract void setActive();

	public static BaseWalletService getInstance() {
		return sInstance;
	}

	public void registerOnCms(int entityId) {
		Logger.printStackTrace();

		// The update state is reset to 0 and stored before the wallet's data is wiped.
		ServiceStateType serviceState = getServiceState();
		serviceState.setGcmUpdateState(0);
		BaseWalletService.updateServiceState(serviceState);

		// Transactions, suks and profiles of the wallet are removed before the cache reload, so
		// the reloaded cache no longer holds them when the register operation starts.
		mContentInterface.removeTransactionsForWallet(entityId, null);
		mContentInterface.removeSuksForWallet(entityId, null);
		mContentInterface.removeProfilesForWallet(entityId, null);

		ContentCache.getInstance().reload();
		startInternalOperation(
				"com.ixnebex.mobilewallet.cbp.ACTION_REGISTER_AGENT",
				entityId);
	}

	public void startInternalOperationByProductOnWallet(String action, ProductInfoType product) {
		// Resolves the parent entity of the product's entity and starts the operation on it.
		startInternalOperation(action, mContentInterface.getParentEntityByChildId(product.getEntityId()));
	}

	/**
	 * The entity-id overloads start the operation with showForeground false; the two-argument
	 * entity overload below passes true.
	 */
	public void startInternalOperation(String action, int entityId) {
		startInternalOperation(action, mContentInterface.getClientEntityById(entityId), false, null);
	}

	public void startInternalOperation(String action, int entityId, Intent extra) {
		startInternalOperation(action, mContentInterface.getClientEntityById(entityId), false, extra);
	}

	public void startInternalOperation(String action, ClientEntityDataType entity, boolean showForeground) {
		startInternalOperation(action, entity, showForeground, null);
	}

	public void startInternalOperation(String action, final ClientEntityDataType entity, boolean showForeground, Intent extra) {
		
		// A fresh random id per call tells runs apart in logs and intent extras, even for the same
		// action and entity.
		final String processUid = UUID.randomUUID().toString();
		Logger.d(CLASS_TAG, "startInternalOperation: action=%s, entityId=%s, processUid=%s", action, entity.getEntityId(), processUid);
		
		ClientEntityOperationDataType entityOperationDataType = new ClientEntityOperationDataType(this, action, entity.getId());
		// Reset the operation uid and store the operation when it already has a uid or is not stored yet
		if(entityOperationDataType.getOperationUid() != null || entityOperationDataType.getId() == -1){
			entityOperationDataType.setOperationUid(null);
			// The id returned by updateData becomes the record's id, so the operation id placed in
			// the intent refers to the stored row.
			entityOperationDataType.setId(mContentInterface.updateData(entityOperationDataType));
		}
		
		
		final Intent intent = buildInternalOperation(action, entityOperationDataType.getId(), entity.getEntityId(), processUid);
		intent.putExtra("extra_foreground", showForeground);
		if (extra != null) {
			// putExtras merges, so keys in extra with the same names overwrite extra_foreground or
			// the operation extras.
			intent.putExtras(extra);
		}
		// Posted rather than called, so the operation runs after this method returns; internal
		// operations skip the authorization check that handleIntent applies.
		mHandler.post(new Runnable() {
			public void run() {
				mIntentCommandsHandler.handleIntent(intent);
			}
		});
	}

	public void startInternalOperation(String action,
			final ClientEntityDataType entity) {
		startInternalOperation(action, entity, true);
	}

	/**
	 * Static so an intent of this shape can be built without a service instance; the operation id,
	 * entity id and process uid travel as extras.
	 */
	public static final Intent buildInternalOperation(String action,
			int opertaionId, String entityId, String operationUid) {
		Intent intent = new Intent(action);
		Bundle extras = new Bundle();
		extras.putInt("extra_operation_id", opertaionId);
		extras.putString("extra_entity_id", entityId);
		extras.putString("extra_process_uid", operationUid);
		intent.putExtras(extras);
		return intent;
	}

	public static void setsIntentAuthorizationAgent(
			IntentAuthorizationAgent intentAuthorizationAgent) {
		BaseWalletService.sIntentAuthorizationAgent = intentAuthorizationAgent;
	}

	/**
	 * Replies only to the package named in the original intent's extra_package_name; without it
	 * there is no target and only an error is logged.
	 */
	private void onAuthorizationFailed(Intent originalIntent, int reasonCode) {
		Intent intent = new Intent("com.ixnebex.mobilewallet.ACTION_AUTHORIZATION_FAILED");
		Bundle extras = originalIntent.getExtras();
		if (extras != null && extras.containsKey("extra_package_name")) {
			intent.setPackage(extras.getString("extra_package_name"));
			intent.putExtra("com.ixnebex.mobilewallet.EXTRA_REASON", reasonCode);
			sendBroadcast(intent);
		} else {
			Logger.e(CLASS_TAG, "onAuthorizationFailed: unknown intent sender");
		}
	}

	private boolean isAuthorized(Intent intent) {
		// With no authorization agent set every intent passes; an empty action always fails.
		boolean result = true;

		if (sIntentAuthorizationAgent != null) {
			if (TextUtils.isEmpty(intent.getAction())) {
				result = false;
			} else if (sPublicActions.contains(intent.getAction())) {
				Logger.d(CLASS_TAG, "isAuthorized: intent=%s, public action",
						intent);
			} else {
				String action = intent.getAction();
				String token = intent
						.getStringExtra("extra_token");
				String apiKey = intent
						.getStringExtra("extra_api_key");
				Logger.d(CLASS_TAG, "isAuthorized: tokenPresent=%s, apiKeyPresent=%s",
						!TextUtils.isEmpty(token), !TextUtils.isEmpty(apiKey));

				// A missing API key fails without a broadcast; a missing or invalid token sends
				// reason 1, and an action the key may not use sends reason 2. The token is checked
				// first, so an intent with both problems reports 1.
				if (TextUtils.isEmpty(apiKey)) {
					Logger.d(CLASS_TAG, "isAuthorized: api key empty!");
					result = false;
				} else if (TextUtils.isEmpty(token)
						|| !sIntentAuthorizationAgent.isTokenValid(apiKey,
								token)) {
					Logger.d(CLASS_TAG, "isAuthorized: intent=%s, incorrect token",
							intent);
					onAuthorizationFailed(intent, 1);
					result = false;
				} else if (!TextUtils.isEmpty(apiKey)
						&& !sIntentAuthorizationAgent.isActionAllowed(apiKey,
								action)) {
					Logger.d(CLASS_TAG, "isAuthorized: intent=%s, operation NOT permitted",
							intent);
					onAuthorizationFailed(intent, 2);
					result = false;
				}
			}
		}

		return result;
	}

	public void setIntentCommandHandler(
			IntentCommandsHandler intentCommandHandler) {
		this.mIntentCommandsHandler = intentCommandHandler;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d(CLASS_TAG, "onStartCommand()");
		Logger.d(CLASS_TAG, "flags : " + flags);
		Logger.d(CLASS_TAG, "START_FLAG_RETRY :" + ((flags & START_FLAG_RETRY) == START_FLAG_RETRY));
		Logger.d(CLASS_TAG, "START_FLAG_REDELIVERY :" + ((flags & START_FLAG_REDELIVERY) == START_FLAG_REDELIVERY));

		// A sticky restart by the system can deliver a null intent, which is skipped.
		if (intent != null) {
			handleIntent(intent);
		}
		// START_STICKY asks the system to restart the service after it is killed.
		return Service.START_STICKY;
	}

	public static ServiceStateType getServiceState() {
		return sInstance != null ? sInstance.getInnerServiceState() : null;
	}

	public static CBPSecureSessionDataType getSecureSessionData(
			int walletDataId) {
		return sInstance != null ? sInstance.mContentInterface
				.getSecureSession(walletDataId) : null;
	}

	public static void updateSecureSessionData(
			CBPSecureSessionDataType sessionDataType) {
		if (sInstance != null) {
			sInstance.mContentInterface.updateData(sessionDataType);
		}
	}

	public static List<WalletDataType> getAllWallets() {
		return sInstance != null ? sInstance.mContentInterface
				.getAllWalletDatas() : new ArrayList<WalletDataType>();
	}

	public static void updateServiceState(ServiceStateType serviceState) {
		if (sInstance != null) {
			sInstance.setServiceState(serviceState);
		}
	}

	/**
	 * Fallback when the error list has no entry: an object with the message as errorText and an
	 * empty errorActions array. org.json drops a null value on put, so a null message yields only
	 * errorActions; a JSONException leaves the result null.
	 */
	private static String getErrorMessage(String clientMessage) {
		String errorMessage = null;
		try {
			JSONObject object = new JSONObject();
			object.put(KEY_ERROR_TEXT, clientMessage);
			object.put(KEY_ERROR_ACTIONS, new JSONArray());
			errorMessage = object.toString();
		} catch (JSONException e) {

		}
		return errorMessage;
	}

	public static JSONObject getErrorObject(int responseType, int responseCode) {
		JSONObject result = null;
		// Keys in error_list.json join type and code, e.g. type 2 and code 15 look up "2_15".
		String jsonResponseId = responseType + "_" + responseCode;

		Logger.d(CLASS_TAG, "getErrorMessage responseType = %d, responseCode = %d",
				responseType, responseCode);
		String json = loadJSONFromAsset();
		if (json != null) {
			try {
				// Parsed anew from the cached text on every call, so callers may add fields to the
				// returned object without changing later results.
				final JSONObject array = new JSONObject(json);
				// The result stays null when the asset is unreadable, the key is absent or maps to
				// JSON null, or the text does not parse.
				if (!array.isNull(jsonResponseId)) {
					result = array.getJSONObject(jsonResponseId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String getErrorMessage(int responseType, int responseCode,
			String clientMessage) {
		String errorMessage = null;
		JSONObject object = getErrorObject(responseType, responseCode);
		if (object != null) {
			try {
				ContentResponseCode code = null;
				try {
					// Non-negative codes are resolved by the backend resolver and negative ones by
					// ClientStatusCode; any lookup exception is swallowed, and errorCode is then
					// left out.
					if (responseCode >= 0) {
						code = ContentResponseCodeResolver.findBy(
								responseType, responseCode);
					} else {
						code = ClientStatusCode.find(responseCode);
					}
				} catch (Exception e) {
				}

				if (code != null) {
					object.put(KEY_ERROR_CODE, code.getName());
				}

				// A non-null client message replaces the errorText from the asset entry.
				if (clientMessage != null)
					object.put(KEY_ERROR_TEXT, clientMessage);

				errorMessage = object.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			errorMessage = getErrorMessage(clientMessage);
		}

		return errorMessage;
	}

	/**
	 * Synchronized so concurrent callers do not load the asset twice. Once loaded, the text comes
	 * from sErrorsList; a failed read returns null without caching, so the next call tries again.
	 */
	private static synchronized String loadJSONFromAsset() {
		if (sErrorsList != null) {
			return sErrorsList;
		}

		String json = null;
		InputStream is = null;
		try {
			is = sInstance.getAssets().open("error_list.json");
			final StringBuilder builder = new StringBuilder();
			// Reads in chunks of up to 1 MiB and appends each chunk's bytes as text.
			final byte buffer[] = new byte[1024 * 1024];
			int i;
			while ((i = is.read(buffer, 0, buffer.length)) != -1) {
				builder.append(new String(buffer, 0, i));
			}
			sErrorsList = builder.toString();

			json = sErrorsList;
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}

	public static String getUrl(String url) {
		return MWConfig.getInstance().getTsmAddress() + url;
	}

	public static String getUrl(String url, int entityId) {
		if (!TextUtils.isEmpty(sEventHost.get(entityId))) {
			return "https://" + sEventHost.get(entityId) + ":"
					+ String.valueOf(sEventPort.get(entityId)) + sPostfix + url;
		} else {
			return getUrl(url);
		}
	}

	@Override
	public void setRouteResults(String eventHost, int eventPort,
			String apduHost, int apduPort, int entityId) {
		// apduHost and apduPort are not stored here.
		sPostfix = generatePostfix();
		sEventHost.put(entityId, eventHost);
		sEventPort.put(entityId, eventPort);
	}

	private String generatePostfix() {
		String tsmAddr = MWConfig.getInstance().getTsmAddress();

		String basePart = "";
		String[] split = tsmAddr.split("://");
		if (split.length == 2) {
			basePart = split[1];
		} else if (split.length == 1) {
			basePart = split[0];
		} else {
			return "";
		}
		String[] split1 = basePart.split("/");
		if (split1.length == 2) {
			return "/" + split1[1];
		} else {
			return "";
		}
	}

	/**
	 * Builds three deadlines from one timestamp, each paired with a configured timeout: for a
	 * current time T they fall at T+60000, T+300000 and T+1800000 ms, with the active, passive and
	 * long passive timeouts.
	 */
	public static ArrayList<TimeoutInterval> createTimeoutIntervals() {
		long currentTimeMillis = System.currentTimeMillis();
		ArrayList<TimeoutInterval> timeoutIntervals = new ArrayList<TimeoutInterval>();
		timeoutIntervals.add(new TimeoutInterval(currentTimeMillis
				+ FAST_INTERVAL_TIME, MWConfig.getInstance()
				.getWSActiveTimeout()));
		timeoutIntervals.add(new TimeoutInterval(currentTimeMillis
				+ MEDIUM_INTERVAL_TIME, MWConfig.getInstance()
				.getWSPassiveTimeout()));
		timeoutIntervals.add(new TimeoutInterval(currentTimeMillis
				+ SLOW_INTERVAL_TIME, MWConfig.getInstance()
				.getWSLongPassiveTimeout()));
		return timeoutIntervals;
	}

	public static boolean isHceAvailable() {
		return sHceAvailable;
	}

}
