/*
 * Handles bundles whose "payload" value starts with "mc_". The stripped message is only logged,
 * and handleSpecificMessage returns false. Private helpers resolve a wallet entity id from the
 * "wallet_uid" entry. Others send register-HCE and authorize-secure-session broadcasts through
 * WalletService with the entity id as "walletId". A static helper encrypts a transport key under
 * an RSA public key given as a hex string.
 */
package com.ixnebex.mobilewallet.gcm.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.types.data.WalletDataType;

import java.security.interfaces.RSAPublicKey;
import java.util.List;

import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.evritro.cbp.crypto.BytesKey;
import ru.evritro.hsm.Utils;

public class MastercardMessageHandler extends AbstractGcmMessageHandler {

	// tag name
	private static final String CLASS_TAG = "MastercardMessageHandler";

	private static final String MESSAGE_KEY = "payload";
	public static final String MESSAGE_PREFIX = "mc_";
	private static final String KEY_WALLET_UID = "wallet_uid";

	/**
	 * The same transformation string is passed both when building the public key and when
	 * encrypting with it.
	 */
	private static final String METHOD = "RSA/ECB/OAEPWithSHA1AndMGF1Padding";

	public MastercardMessageHandler(Context context) {
		super(context);
	}

	@Override
	protected String getMessageKey() {
		return MESSAGE_KEY;
	}

	@Override
	protected boolean handleSpecificMessage(String message, Bundle data) {
		Logger.d(CLASS_TAG, "specific message: " + message);
		// TODO message handling process realisation
		return false;
	}

	private void sendRegisterBroadcast(int walletEntityId){
		// send registration broadcast
		Intent registerIntent = new Intent("com.ixnebex.mobilewallet.cbp.ACTION_REGISTER_HCE");
		registerIntent.putExtra("walletId", walletEntityId);
		WalletService.getInstance().sendBroadcast(registerIntent);
	}

	/**
	 * Process message for MPA secure session
	 * @param publicKey
	 * @param transportKey
	 * @return transportKeyEncryptedOnPublicKey
	 */
	private static byte[] getMpaKeyEncryptedOnPK(String publicKey, String transportKey){
		// This stays null whenever hex parsing, key extraction or encryption throws, because the
		// catch leaves it unset.
		byte[] data = null;
		// parse rsa public key from hex string
		try {
			// The hex text is turned into bytes and wrapped as a BytesKey. Its data is then handed
			// to Utils to build the RSA public key.
			RSAPublicKey rsaPublicKey = Utils.extractRSAPublicKey(BytesKey.fromBytes(HexString
					.parseHexString(publicKey)).getData(), METHOD);

			// get transport key crypted on server PK (byte[])
			data = Utils.processDataWithRSA(transportKey, rsaPublicKey, METHOD, true);
		} catch (Exception e) {
		}
		return data;
	}

	private int getWalletEntityId(Bundle data){
		// -1 is the sentinel returned when the uid is missing or no wallet matches it.
		int walletEntityId = -1;
		String walletUid = data.getString(KEY_WALLET_UID);
		if(TextUtils.isEmpty(walletUid)){
			String errorMessage = "walletUid not found";
			updateErrorMessage(errorMessage);
			Logger.e(CLASS_TAG, errorMessage);
		} else {
			List<WalletDataType> walletDataTypes = WalletService.getAllWallets();
			// The loop does not break, so if several wallets share the uid, the last one's entity
			// id is returned.
			for(WalletDataType wdt : walletDataTypes){
				if(walletUid.equals(wdt.getWalletId())){
					walletEntityId = wdt.getEntityId();
				}
			}
		}
		return walletEntityId;
	}

	private void sendStartSecureSessionBroadcast(int walletEntityId){
		// send start secure session message
		Intent startSecureSessionIntent = new Intent("com.ixnebex.mobilewallet.cbp.ACTION_AUTHORIZE_SECURE_SESSION");
		startSecureSessionIntent.putExtra("walletId", walletEntityId);
		WalletService.getInstance().sendBroadcast(startSecureSessionIntent);
	}

	/**
	 * Only the key is tested here; the "mc_" prefix is enforced later by the base class.
	 */
	public static boolean checkMessage(Bundle data) {
		return !TextUtils.isEmpty(data.getString(MESSAGE_KEY));
	}

	public static boolean checkPrefix(String message) {
		return message.startsWith(MESSAGE_PREFIX);
	}

	@Override
	protected String getMessagePrefix() {
		return MESSAGE_PREFIX;
	}
}
