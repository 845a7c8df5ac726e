/*
 * Base for handlers of incoming GCM data bundles. The static bundle factory picks a concrete
 * handler by testing, in order, whether the Tsm, Mastercard or Audit key holds a non-empty value.
 * handleMessage(Bundle) reads the string at the subclass's key and requires it to start with the
 * subclass's prefix. It strips that prefix and passes the rest, with the whole bundle, to
 * handleSpecificMessage, whose boolean becomes the result. Subclasses record failures in a
 * per-instance error buffer that callers can read afterwards.
 */
package com.ixnebex.mobilewallet.gcm.handlers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnebex.logger.Logger;

public abstract class AbstractGcmMessageHandler {

	private static final String CLASS_TAG = "MessageHandler";

	private Context mContext;

	/**
	 * Stays null until the first error is recorded, so getErrorMessage returns null when nothing
	 * failed.
	 */
	private StringBuilder mErrorMessage;

	public AbstractGcmMessageHandler(Context context){
		mContext = context;
	}

	protected Context getContext(){
		return mContext;
	}

	/**
	 * The first matching check wins. A bundle carrying both "service" and "payload" is routed to
	 * TsmMessageHandler, never to MastercardMessageHandler.
	 */
	public static AbstractGcmMessageHandler createMessageHandler(Bundle data, Context context){
		AbstractGcmMessageHandler messageHandler = null;
		if(data == null){
			Logger.e(CLASS_TAG, "createMessageHandler(bundle): message handling failed cause of no data");
		} else if(TsmMessageHandler.checkMessage(data)){
			messageHandler = new TsmMessageHandler(context);
		} else if(MastercardMessageHandler.checkMessage(data)){
			messageHandler = new MastercardMessageHandler(context);
		} else if(AuditMessageHandler.checkMessage(data)){
			messageHandler = new AuditMessageHandler(context);
		} else {
			Logger.e(CLASS_TAG, "createMessageHandler(bundle): no available handler found for recieved data");
		}
		return messageHandler;
	}

	public boolean handleMessage(Bundle data){
		boolean handled = false;
		// A missing key yields null, which TextUtils.isEmpty treats like an empty string, so the
		// result is false.
		String message = data.getString(getMessageKey());
		Logger.d(CLASS_TAG, "handleMessage(bundle): message: " + message);
		if(TextUtils.isEmpty(message)){
			Logger.e(CLASS_TAG, "handleMessage(bundle): handle message failed cause of empty message");
		} else {
			handled = handleMessage(message, data);
		}
		return handled;
	}

	/**
	 * This string-based factory checks prefixes in the order Tsm, Audit, Mastercard, which differs
	 * from the order the bundle factory uses.
	 */
	protected static AbstractGcmMessageHandler createMessageHandler(String message, Context context){
		AbstractGcmMessageHandler messageHandler = null;
		if(TextUtils.isEmpty(message)){
			Logger.e(CLASS_TAG, "createMessageHandler(String): message handling failed cause of empty message");
		} else if(TsmMessageHandler.checkPrefix(message)){
			messageHandler = new TsmMessageHandler(context);
		} else if(AuditMessageHandler.checkPrefix(message)){
			messageHandler = new AuditMessageHandler(context);
		} else if(MastercardMessageHandler.checkPrefix(message)){
			messageHandler = new MastercardMessageHandler(context);
		} else {
			Logger.e(CLASS_TAG, "createMessageHandler(String): message handling failed for message: " + message);
		}
		return messageHandler;
	}

	protected boolean handleMessage(String message, Bundle data){
		boolean handled = false;
		if(TextUtils.isEmpty(message)){
			Logger.e(CLASS_TAG, "handleMessage(string,bundle): handle message failed cause of empty message");
		} else if(!message.startsWith(getMessagePrefix())){
			Logger.e(CLASS_TAG, "handleMessage(string,bundle): handle message failed cause of missing prefix: " + getMessagePrefix());
		} else {
			Logger.d(CLASS_TAG, "handleMessage(string,bundle): start message handling by: " + getMessagePrefix());
			// obrezannoe soobschenie
			message = message.substring(getMessagePrefix().length());
			// obrabotka specificheskogo soobscheniya
			handled = handleSpecificMessage(message, data);
		}
		return handled;
	}

	/**
	 * Each call appends "error:<text>\n". Two calls with "a" and "b" give "error:a\nerror:b\n".
	 */
	protected void updateErrorMessage(String errorMessage){
		if(mErrorMessage == null){
			mErrorMessage = new StringBuilder();
		}
		mErrorMessage.append("error:");
		mErrorMessage.append(errorMessage);
		mErrorMessage.append("\n");
	}

	public String getErrorMessage(){
		return mErrorMessage == null ? null : mErrorMessage.toString();
	}

	protected abstract String getMessageKey();

	protected abstract String getMessagePrefix();

	/**
	 * Receives the message with its prefix already removed; its return value becomes the result of
	 * handleMessage.
	 */
	protected abstract boolean handleSpecificMessage(String message, Bundle data);
}
