/*
 * Watches for newly installed packages and tells a ServiceInstallationListener when the expected
 * package name appears. register must run before any broadcast can arrive, and unRegister uses the
 * same held Context. On ACTION_PACKAGE_ADDED, the UID in the intent is mapped to its package
 * names, and each name is compared case-insensitively with the expected one.
 */
package com.evritro.wallet.sdk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evritro.wallet.sdk.utils.Logger;

public class ServiceInstallationReceiver extends BroadcastReceiver {

	private static final String CLASS_TAG = "MobileWalletSDK";

	private final Context mContext;
	private final String mPackageName;
	private final ServiceInstallationListener mListener;

	public ServiceInstallationReceiver(Context ctx, String packageApi, ServiceInstallationListener listener) {
		this.mContext = ctx;
		this.mPackageName = packageApi;
		this.mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(intent.getAction())) {
			onPackageAdded(intent);
		}
	}

	private void onPackageAdded(Intent intent) {
		Logger.d(CLASS_TAG, "onPackageAdded: intent=%s", intent);
		if (intent.hasExtra(Intent.EXTRA_UID)) {
			int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
			if (uid != -1) {
				// Several packages can share one UID, so every name is checked, and the listener
				// fires once for each match.
				String[] packages = mContext.getPackageManager().getPackagesForUid(uid);
				for (String packageName : packages) {
					Logger.d(CLASS_TAG, "onPackageAdded: packageName=%s, expected=%s",
							packageName, mPackageName);
					if (mPackageName.equalsIgnoreCase(packageName)) {
						mListener.onServiceInstalled(packageName);
					}
				}
			}
		}
	}

    public static final String getPackageByUid(Context context, int uid) {
    	String packageName = null;
        try {
            final String[] packages = context.getPackageManager().getPackagesForUid(uid);
            // Only the first package for the UID is looked up. A NameNotFoundException is printed,
            // and null is returned.
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packages[0], PackageManager.GET_SIGNATURES);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		return packageName;
    }

	public void register() {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        mContext.registerReceiver(this, intentFilter);
	}

	public void unRegister() {
		mContext.unregisterReceiver(this);
	}
}
