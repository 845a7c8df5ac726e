/*
 * Forwards every broadcast it receives to the NfcManager last created by
 * NfcManagerFactory.getImplementation. The broadcast is dropped when none has been created yet.
 */
package com.ixnebex.se;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Broadcast receiver. Transmit broadcast to NFC manager.
 * 
 */
public class NfcBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NfcManager manager = NfcManagerFactory.getInstance();
		if ( manager != null ) {
			manager.onReceive(context, intent);
		}
	}

}
