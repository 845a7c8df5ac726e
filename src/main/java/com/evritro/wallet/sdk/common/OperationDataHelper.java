/*
 * Mutable holder that bundles a Context with client, wallet entity, package, service, API key and
 * token strings so they travel together. Every field starts null, and each setter overwrites its
 * value without checks.
 */
package com.evritro.wallet.sdk.common;

import android.content.Context;

public class OperationDataHelper {

	/**
	 * Held by a strong reference, so an Activity stored here stays reachable for as long as this
	 * holder is.
	 */
	private Context mContext;
	private String mClientId;
	private String mWalletEntityId;
	private String mPackageName;
	private String mServiceName;
	private String mApiKey;
	private String mToken;

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public String getClientId() {
		return mClientId;
	}

	public void setClientId(String clientId) {
		this.mClientId = clientId;
	}

	public String getWalletEntityId() {
		return mWalletEntityId;
	}

	public void setWalletEntityId(String walletEntityId) {
		this.mWalletEntityId = walletEntityId;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}

	public String getServiceName() {
		return mServiceName;
	}

	public void setServiceName(String serviceName) {
		this.mServiceName = serviceName;
	}

	public String getApiKey() {
		return mApiKey;
	}

	public void setApiKey(String apiKey) {
		this.mApiKey = apiKey;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		this.mToken = token;
	}
}
