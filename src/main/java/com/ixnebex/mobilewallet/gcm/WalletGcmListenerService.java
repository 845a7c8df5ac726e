package com.ixnebex.mobilewallet.gcm;

import android.os.Bundle;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.gcm.handlers.AbstractGcmMessageHandler;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives GCM downstream messages and passes each bundle to the handler chosen by its keys.
 */
public class WalletGcmListenerService extends GcmListenerService {

	// tag name
	private static final String CLASS_TAG = "WalletGcmListenerService";

	/**
	 * Called when message is received.
	 *
	 * @param from SenderID of the sender.
	 * @param data Data bundle containing message data as key/value pairs.
	 *             For Set of keys use data.keySet().
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {

		Logger.d(CLASS_TAG, "=====================================================================");
		Logger.d(CLASS_TAG, "onMessageReceived: from = " + from + " data=" + data);
		Logger.d(CLASS_TAG, "=====================================================================");

		// A null bundle is dropped without logging.
		if(data != null){
			AbstractGcmMessageHandler messageHandler = AbstractGcmMessageHandler.createMessageHandler(data, this);
			if(messageHandler == null){
				Logger.e(CLASS_TAG, "message handler not found");
			} else {
				// A false result is only logged, and the message is not retried.
				if(!messageHandler.handleMessage(data)){
					Logger.e(CLASS_TAG, "message handling failed");
				}
			}
		}
	}

}
