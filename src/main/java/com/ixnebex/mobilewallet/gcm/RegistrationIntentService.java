/*
 * Obtains the GCM registration token for the app's sender id and registers it with the wallet when
 * it has not been sent yet or has changed, then subscribes it to every topic in TOPICS.
 * register(Context) starts this IntentService, and onHandleIntent runs each request on the worker
 * thread. Nothing happens when configuration disables GCM, and the token work is serialized on a
 * shared static lock. The stored token and its send state live in the ServiceStateType kept by
 * WalletService. registerAgent rewrites that state, then starts the register-agent operation for
 * the first wallet's entity.
 */
package com.ixnebex.mobilewallet.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixnebex.config.MWConfig;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.R;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.types.data.ServiceStateType;
import com.ixnebex.mobilewallet.types.data.WalletDataType;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.List;

public class RegistrationIntentService extends IntentService {

	// tag name
	private static final String CLASS_TAG = "RegistrationIntentService";

	/**
	 * Each entry is subscribed as "/topics/<name>", so "global" becomes "/topics/global".
	 */
	private static final String[] TOPICS = { "global" };

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public RegistrationIntentService() {
		super(CLASS_TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			if (MWConfig.getInstance().isNoGcm()){
				return;
			}
			// CLASS_TAG is a static final String literal and therefore one shared object, so every
			// instance in the process locks on it. The read, compare and store of the token cannot
			// interleave.
			synchronized (CLASS_TAG) {
				InstanceID instanceID = InstanceID.getInstance(this);
				String token =
						instanceID.getToken(getString(R.string.gcm_defaultSenderId),
								"GCM", null);
				Logger.d(CLASS_TAG, "onHandleIntent: GCM Registration Token received");

				ServiceStateType serviceStateType = WalletService.getServiceState();
				// state 2 means the token has already been sent
				boolean tokenSent = serviceStateType.getGcmUpdateState() == 2;
				Logger.d(CLASS_TAG, "handleIntent: tokenSent=%b", tokenSent);
				if(tokenSent){
					// compare token
					boolean tokenChanged = !(!TextUtils.isEmpty(serviceStateType.getGcmToken()) && 
							serviceStateType.getGcmToken().equals(token));
					Logger.d(CLASS_TAG, "handleIntent: tokenChanged=%b", tokenChanged);
					if(tokenChanged){
						// register agent if new token
						registerAgent(token, serviceStateType);
					}
				} else {
					// Any state other than 2 re-registers, even when the stored token equals the
					// new one.
					registerAgent(token, serviceStateType);
				}

				// Subscribe to topic channels
				subscribeTopics(token);
			}
		} catch (Exception e) {
			// Every exception is only logged, including an IOException from topic subscription.
			// Whatever state registerAgent already persisted stays as written.
			Logger.d(CLASS_TAG, "Failed to complete token refresh: %s", e);
			Logger.printStackTrace(e);
		}
	}

	private void registerAgent(String token, ServiceStateType serviceStateType){
		// send registration request
		serviceStateType.setGcmUpdateState(0);
		serviceStateType.setGcmToken(token);
		WalletService.updateServiceState(serviceStateType);
		// use the entityId of the first wallet
		List<WalletDataType> walletList = WalletService.getAllWallets();
		// With no wallets, the token and state are still saved but no register-agent operation is
		// started.
		if(walletList.size() > 0){
			WalletDataType walletData = walletList.get(0);
			int entityId = walletData.getEntityId();
			Logger.d(CLASS_TAG, "handleIntent: entityId=%d", entityId);
			WalletService.getInstance().startInternalOperation(
					"com.ixnebex.mobilewallet.cbp.ACTION_REGISTER_AGENT", entityId);
		}
	}

	/**
	 * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
	 *
	 * @param token GCM token
	 * @throws IOException if unable to reach the GCM PubSub service
	 */
	private void subscribeTopics(String token) throws IOException {
		for (String topic : TOPICS) {
			// The PubSub instance is fetched on each pass, and one failing subscribe throws out of
			// the loop before the remaining topics.
			GcmPubSub pubSub = GcmPubSub.getInstance(this);
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}

	/**
	 * This is the entry point for starting registration; it only queues an Intent for this
	 * service.
	 */
	public static void register(Context context){
		Intent registerIntent = new Intent(context, RegistrationIntentService.class);
		context.startService(registerIntent);
	}
}
