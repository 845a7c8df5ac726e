/*
 * Handles bundles with a non-empty "service" value. It resolves the wallet from "walletUid" and
 * dispatches on service "rns" and type "RNS_MSG". For an RNS message it loads the wallet's secure
 * session data from WalletService. It requests CMS registration instead when no confidentiality
 * master key is stored, or when the bundle's "mode" differs from the stored HSM mode. Otherwise it
 * stores the decoded message, derives session confidentiality and MAC keys, and creates an M2C
 * starting variable. It then persists everything, starts the authorize-secure-session operation
 * with the session id, and marks the wallet's mobileCheck. Failures are recorded through
 * updateErrorMessage, and crypto or HSM-mode errors also request re-registration.
 */
package com.ixnebex.mobilewallet.gcm.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.ServiceContentInterface;
import com.ixnebex.mobilewallet.hce.cbp.exceptions.UnsupportedHsmModeException;
import com.ixnebex.mobilewallet.hce.cbp.utils.CbpUtils;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.types.data.WalletDataType;
import com.ixnebex.util.HexStuff;

import java.util.List;

import ru.evritro.cbp.crypto.CryptoException;
import ru.evritro.cbp.crypto.management.remote.SVMode;
import ru.evritro.cbp.crypto.management.remote.StartingVariable;

public class TsmMessageHandler extends AbstractGcmMessageHandler {

	// tag name
	private static final String CLASS_TAG = "TsmMessageHandler";

	private static final String MESSAGE_PREFIX = "";
	/**
	 * MESSAGE_KEY and KEY_SERVICE name the same entry, so the message the base class reads and
	 * checks is the service name itself.
	 */
	private static final String MESSAGE_KEY = "service";

	private static final String KEY_SERVICE = "service";
	private static final String KEY_WALLET_UID = "walletUid";
	private static final String KEY_TYPE = "type";
	private static final String KEY_DATA = "data";
	private static final String KEY_SESSION_ID = "sessionId";
	private static final String KEY_MODE = "mode";

	// services
	private static final String SERVICE_RNS = "rns";

	// types rns service
	private static final String TYPE_RNS_MSG = "RNS_MSG";

	public TsmMessageHandler(Context context) {
		super(context);
	}

	/**
	 * The bundle factory checks this handler first, so any bundle with a non-empty "service" comes
	 * here even if it also carries "payload" or "a_msg".
	 */
	public static boolean checkMessage(Bundle data) {
		return !TextUtils.isEmpty(data.getString(MESSAGE_KEY));
	}

	public static boolean checkPrefix(String message) {
		return message.startsWith(MESSAGE_PREFIX);
	}

	@Override
	protected String getMessageKey() {
		return MESSAGE_KEY;
	}

	@Override
	protected boolean handleSpecificMessage(String message, Bundle data) {
		boolean handled = false;
		Logger.d(CLASS_TAG, "specific message: " + message);
		// -1 is the sentinel from getWalletEntityId for a missing uid or an unknown wallet.
		int walletEntityId = getWalletEntityId(data);
		if(walletEntityId == -1){
			// walletEntityId not found
			String errorMessage = "no wallet instance found";
			updateErrorMessage(errorMessage);
			Logger.e(CLASS_TAG, errorMessage);
		} else {
			String service = data.getString(KEY_SERVICE);
			// When reached through handleMessage(Bundle), the service value was already checked
			// non-empty, so the switch never gets null. "rns" goes to RNS handling; "abc" records
			// "unknown service: abc" and returns false.
			switch(service){
			case SERVICE_RNS:
				handled = handleRsnServiceMessage(data, walletEntityId);
				break;
			default:
				String errorMessage = "unknown service: " + service;
				updateErrorMessage(errorMessage);
				Logger.e(CLASS_TAG, errorMessage);
				break;
			}
		}
		return handled;
	}

	private boolean handleRsnServiceMessage(Bundle data, int walletEntityId){
		boolean handled = false;
		String type = data.getString(KEY_TYPE);
		// A missing "type" is switched on as an empty string and reported as unknown.
		switch(type == null ? "" : type){
		case TYPE_RNS_MSG:
			handled = handleRnsMessage(data, walletEntityId);
			break;
		default:
			String errorMessage = "unknown rns service type: " + type;
			updateErrorMessage(errorMessage);
			Logger.e(CLASS_TAG, errorMessage);
			break;
		}
		return handled;
	}

	private boolean handleRnsMessage(Bundle data, int walletEntityId){
		// Both values may be null. sessionId is forwarded unchanged as an Intent extra.
		String rnsMsg = data.getString(KEY_DATA);
		String sessionId = data.getString(KEY_SESSION_ID);

		try{
			// get secure session data object for current wallet
			CBPSecureSessionDataType secureSessionDataType = WalletService.getSecureSessionData(walletEntityId);
			// no CMS master keys yet: start registration
			if(secureSessionDataType.getCmsMkConf() == null){
				// Returns false after asking for registration, and nothing in the session data is
				// changed or saved.
				WalletService.getInstance().registerOnCms(walletEntityId);
				return false;
			}
			// wrong mode
			if(data.containsKey(KEY_MODE)){
				String mode = data.getString(KEY_MODE);
				// A non-numeric mode throws NumberFormatException, which is caught below. On a
				// mismatch, registration is requested first and then the new mode is saved.
				if(Integer.parseInt(mode) != secureSessionDataType.getHsmMode()){
					// send start registration
					WalletService.getInstance().registerOnCms(walletEntityId);
					secureSessionDataType.setHsmMode(Integer.parseInt(mode));
					WalletService.updateSecureSessionData(secureSessionDataType);
					return false;
				}
			}
			// The hex-encoded RNS message is decoded here, and only then does anything get written
			// into the session object.
			byte[] msg = HexStuff.hexStringToByteArray(rnsMsg);
			// put encrypted rns message in secure session data object
			secureSessionDataType.setRnsMsg(msg);
			// get cms data for parse confidential and mac
			byte[] skConf = CbpUtils.parseSessionKey(secureSessionDataType,
					secureSessionDataType.getCmsMkConf());
			// parseSessionKey receives the session object already holding the new RNS message. The
			// confidentiality master key and the MAC master key each yield their own session key.
			byte[] skMac = CbpUtils.parseSessionKey(secureSessionDataType,
					secureSessionDataType.getCmsMkMak());
			// save cms data in secure session data object
			secureSessionDataType.setCmsSkConf(skConf);
			secureSessionDataType.setCmsSkMak(skMac);
			// create and save M2C iv
			StartingVariable startingVariable = StartingVariable.createInstance(SVMode.M2C);
			// A new M2C starting variable is created for every RNS message handled.
			secureSessionDataType.setM2C(startingVariable.getBytes());
			// save secure session data object in db
			WalletService.updateSecureSessionData(secureSessionDataType);
			// send start secure session message
			sendStartSecureSessionBroadcast(walletEntityId, sessionId);
			// update mobileCheck in db
			ServiceContentInterface sci = new ServiceContentInterface(getContext());
			// mobileCheck is set only after the session data was saved and the secure-session
			// operation started. It goes through a separate ServiceContentInterface, not
			// WalletService.
			WalletDataType walletDataType = sci.getWalletData(walletEntityId);
			walletDataType.setMobileCheck(true);
			sci.updateData(walletDataType);
			// success
			return true;
		} catch (CryptoException e){
			// send start registration
			WalletService.getInstance().registerOnCms(walletEntityId);
			// Crypto failures request CMS registration again and end with false.
			Logger.e(CLASS_TAG, "crypto exception: " + e.toString());
		} catch (UnsupportedHsmModeException u) {
			// send start registration
			WalletService.getInstance().registerOnCms(walletEntityId);
			// An unsupported HSM mode is treated like a crypto failure: registration is requested
			// again and false is returned.
			Logger.e(CLASS_TAG, "hsm mode invalid exception: " + u.toString());
		} catch (NumberFormatException n) {
			// A non-numeric mode ends here. The error is recorded, but unlike the other failures
			// no registration is requested.
			String errorMessage = "invalid rns mode: " + data.getString(KEY_MODE);
			updateErrorMessage(errorMessage);
			Logger.e(CLASS_TAG, errorMessage);
		}
		return false;
	}

	private void sendStartSecureSessionBroadcast(int walletEntityId, String sessionId){
		// send start secure session message
		Intent startSecureSessionIntent = new Intent("com.ixnebex.mobilewallet.cbp.ACTION_AUTHORIZE_SECURE_SESSION");
		startSecureSessionIntent.putExtra("walletId", walletEntityId);
		startSecureSessionIntent.putExtra("sessionId", sessionId);
		// Despite the method's name, this starts an internal WalletService operation rather than a
		// broadcast, passing an Intent with "walletId" and "sessionId".
		WalletService.getInstance().startInternalOperation(
				"com.ixnebex.mobilewallet.cbp.ACTION_AUTHORIZE_SECURE_SESSION", walletEntityId,
				startSecureSessionIntent);
	}

	private int getWalletEntityId(Bundle data){
		int walletEntityId = -1;
		String walletUid = data.getString(KEY_WALLET_UID);
		// A missing uid records an error here, and the caller adds another. The buffer then reads
		// "error:walletUid not found\nerror:no wallet instance found\n".
		if(TextUtils.isEmpty(walletUid)){
			String errorMessage = "walletUid not found";
			updateErrorMessage(errorMessage);
			Logger.e(CLASS_TAG, errorMessage);
		} else {
			List<WalletDataType> walletDataTypes = WalletService.getAllWallets();
			// No break, so the last wallet matching the uid determines the entity id.
			for(WalletDataType wdt : walletDataTypes){
				if(walletUid.equals(wdt.getWalletId())){
					walletEntityId = wdt.getEntityId();
				}
			}
		}
		return walletEntityId;
	}

	@Override
	protected String getMessagePrefix() {
		return MESSAGE_PREFIX;
	}
}
