/*
 * Relays contactless card-emulation traffic between the NFC stack and WalletService
 * asynchronously. processCommandApdu forwards each command APDU to WalletService as a
 * started-service intent and returns null, so no reply is sent at that point. The reply arrives
 * later as a local broadcast, which the inner receiver hands to sendResponseApdu. The receiver is
 * registered in onCreate and unregistered in onDestroy, so replies reach the reader only while the
 * service exists.
 */
package com.ixnebex.mobilewallet.hce;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.cardemulation.HostApduService;
import android.os.Build;
import android.os.Bundle;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.AbstractLocalBroadcastReceiver;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.utilx.HexStuff;

/**
 * Host-based card emulation service implementation
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class WalletHostApduService extends HostApduService {

	public static final String APDU_PPSE = "00A404000E325041592E5359532E444446303100";
	
	/**
	 * Delivers the asynchronous reply: the byte array under the HCE_APDU extra is passed straight
	 * to sendResponseApdu.
	 */
	private AbstractLocalBroadcastReceiver mBroadcastReceiver = new AbstractLocalBroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixnebex.mobilewallet.ACTION_HCE_RESPONSE_APDU".equals(action)) {
				byte[] apdu = intent.getByteArrayExtra("com.ixnebex.mobilewallet.HCE_APDU");
				Logger.d("CloudBasedPayments", "WHAR received APDU: " + HexStuff.bytesToHexString(apdu));
				sendResponseApdu(apdu);
			}
		}

		@Override
		protected IntentFilter getFilter() {
			return new IntentFilter("com.ixnebex.mobilewallet.ACTION_HCE_RESPONSE_APDU");
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		mBroadcastReceiver.register(this);
	}

	@Override
	public void onDestroy() {
		if (mBroadcastReceiver != null) {
			mBroadcastReceiver.unregister(this);
		}
		super.onDestroy();
	}

	@Override
	public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {
		Logger.d("CloudBasedPayments", "APDU received " + HexStuff.bytesToHexString(commandApdu));

		Intent intent = new Intent(this, WalletService.class);
		intent.setAction("com.ixnebex.mobilewallet.ACTION_HCE_COMMAND_APDU");
		intent.putExtra("com.ixnebex.mobilewallet.HCE_APDU", commandApdu);
		startService(intent);
		
		// Matching uses the upper-cased hex form, so a command whose bytes begin with APDU_PPSE
		// triggers the extra broadcast; the APDU is forwarded to WalletService in either case.
		if (HexStuff.bytesToHexString(commandApdu).toUpperCase().startsWith(APDU_PPSE)) {
			Intent ppseSelectedIntent = new Intent("com.ixnebex.mobilewallet.ACTION_CB_PPSE_SELECTED");
			sendBroadcast(ppseSelectedIntent);
		}
		
		// Returning null tells HostApduService that the response will be sent later through
		// sendResponseApdu.
		return null;
	}

	@Override
	public void onDeactivated(int reason) {
	}
}
