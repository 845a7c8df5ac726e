/*
 * Handles bundles whose "a_msg" value starts with "a_". The base class strips the prefix and
 * passes the remainder here, where it is only logged and false is returned. As a result,
 * handleMessage returns false for every bundle routed to this class.
 */
package com.ixnebex.mobilewallet.gcm.handlers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnebex.logger.Logger;

public class AuditMessageHandler extends AbstractGcmMessageHandler {

	// tag name
	private static final String CLASS_TAG = "AuditMessageHandler";

	private static final String MESSAGE_KEY = "a_msg";
	public static final String MESSAGE_PREFIX = "a_";

	public AuditMessageHandler(Context context) {
		super(context);
	}

	@Override
	protected String getMessageKey() {
		return MESSAGE_KEY;
		
	}

	@Override
	protected boolean handleSpecificMessage(String message, Bundle data) {
		Logger.d(CLASS_TAG, "specific message: " + message);
		// TODO message processing realisation
		return false;
	}

	/**
	 * Only the key is tested. A non-empty value lacking "a_" is still routed here and then
	 * rejected by the base class's prefix check.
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
