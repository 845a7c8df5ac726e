package com.evritro.wallet.sdk.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.evritro.wallet.sdk.utils.Logger;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.cyvitec.mobilewallet.se.api.SeApiValidator;

/**
 * Checks if a required MW service package is available
 * (or fails if not), and supports installation of the packages.
 */
public class APIServiceInitter implements ServiceInstallationListener {

	private static final String CLASS_TAG = "MobileWalletSDK";

	/**
	 * Name of private preferences used to store MW packages.
	 */
	private static final String MW_API_CONNECTOR_SHARED_PREFERENCES = "MWAPISP";
	/**
	 * Key used to store name of MW package.
	 * @see #mServicePackage
	 */
	private static final String KEY_SERVICE_NAME = "service";
	/**
	 * Key used to store names of other MW packages available in OS.
	 * @see #mApis
	 */
	private static final String KEY_SERVICES = "services";

	private Context mCtx;
	private String APPLICATION_STORE = "market://details?id=";
	private String WEB_STORE = "http://play.google.com/store/apps/details?id=";
	private static final String AUTHORIZATION_SERVICE =
			"com.ixnebex.mobilewallet.authorization.AuthorizationService";
	private static final String OPERATION_SERVICE =
			"com.ixnebex.mobilewallet.service.WalletService";
	private String mServicePackage;
	private APIServiceStateListener mListener;
	private Set<String> mApis;
	private boolean mDebug;
	private boolean mIsForceHCEEnabled;

	/**
	 * Initializer constructor
	 * @param ctx container {@link Context}
	 */
	public APIServiceInitter (Context ctx) {
		mCtx = ctx;
	}

	/**
	 * Sets listener for API services
	 * @param listener {@link APIServiceStateListener}
	 */
	public void setListener(APIServiceStateListener listener) {
		mListener = listener;
	}

	public String getAuthorizationServiceName() {
		return AUTHORIZATION_SERVICE;
	}

	public String getOperationServiceName() {
		return OPERATION_SERVICE;
	}

	public String getServicePackage() {
		return mServicePackage;
	}

	/**
	 * Should be called before any other operation.
	 * It checks is required packages available, or tries to find a default package which
	 * fulfills the requirements and fails initialization on failure
	 */
	public boolean initService() {
		Logger.d(CLASS_TAG, "initService");
		// A chosen package is kept until reset(), so repeated calls return true without checking
		// that it is still installed.
		if (mServicePackage != null) {
			Logger.e(CLASS_TAG, "initService: service already inited");
			return true;
		}
		SharedPreferences sp = mCtx.getSharedPreferences(
				MW_API_CONNECTOR_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		// Both the chosen package and the candidate list come from preferences written by an
		// earlier successful run.
		mServicePackage = sp.getString(KEY_SERVICE_NAME, null);
		mApis = getServices(sp);
		// hasPackage returns false for null, so a first run falls through to discovery.
		if (hasPackage(mServicePackage)) {
			Logger.d(CLASS_TAG, "initService: finished");
			return true;
		}
		mServicePackage = null;

		// Discovery runs only when no list is stored. If a stored list has no installed package,
		// discovery is skipped and the call ends in onServiceInstallRequired.
		if (mApis == null) {
			// if package name wasn't found in shared preferences
			// then try to find an available package manually
			SeApiValidator.setDebug(mDebug);
			mApis = SeApiValidator.getSeApiPackages(
					mCtx, mIsForceHCEEnabled, Build.BRAND);
		}
		Logger.d(CLASS_TAG, "initService: apis count=%d", mApis.size());
		Logger.d(CLASS_TAG, "initService: apis=%s", mApis);
		// mListener must be set before this point because it is called without a null check.
		if (mApis.isEmpty()) {
			mListener.noAvailableServiceFound();
			return false;
		} else {
			// The first installed package in the set's iteration order wins. A stored list keeps
			// its comma order.
			for (String api: mApis) {
				if (hasPackage(api)) {
					// store shared preferences for next booting
					sp.edit().putString(KEY_SERVICE_NAME, api).commit();
					// The whole candidate list is stored, not just the chosen package, so later
					// runs can skip discovery.
					storeServices(sp, mApis);
					mServicePackage = api;
					Logger.d(CLASS_TAG, "initService: chosen package=%s", mServicePackage);
					return true;
				}
			}
		}

		mListener.onServiceInstallRequired();
		return false;
	}

	private void storeServices(SharedPreferences sp, Set<String> services) {
		// Joins the names with commas, so {a.b, c.d} becomes "a.b,c.d". An empty set removes the
		// key instead, and getServices then returns null.
		String[] apis = new String[services.size()];
		if (apis.length > 0) {
			services.toArray(apis);
			StringBuilder sb = new StringBuilder();
			sb.append(apis[0]);
			for (int i = 1, N = apis.length; i < N; ++i) {
				sb.append(",");
				sb.append(apis[i]);
			}

			String strApis = sb.toString();

			sp.edit().putString(KEY_SERVICES, strApis).commit();
		} else {
			sp.edit().remove(KEY_SERVICES).commit();
		}
	}

	private Set<String> getServices(SharedPreferences sp) {
		Set<String> result = null;

		String strApis = sp.getString(KEY_SERVICES, null);
		// A missing or empty value gives null rather than an empty set, and initService treats
		// null as a signal to run discovery again.
		if (!TextUtils.isEmpty(strApis)) {
			String[] apis = strApis.split(",");
			result = new LinkedHashSet<String>(Arrays.asList(apis));
		}
		return result;
	}

	public boolean hasPackage (String packageName) {
		boolean result = false;

		if (packageName != null) {
			try {
				PackageManager pm = mCtx.getPackageManager();
				// The result is false only when getPackageInfo throws NameNotFoundException
				// because the package is absent.
				pm.getPackageInfo(packageName, 0);

				result = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		return result;
	}

	/**
	 * @return <code>true</code> if required service package was successfully initiated,
	 * otherwise <code>false</code>
	 */
	public boolean isInited() {
		return mServicePackage != null;
	}

	/**
	 * Starts installation of default MW package
	 */
	public void install() {
		// Expects initService to have run first, since mApis is used without a null check.
		Logger.d(CLASS_TAG, "install: mServicePackage=%s, apis count=%d",
				mServicePackage, mApis.size());
		if (TextUtils.isEmpty(mServicePackage) && mApis.isEmpty()) {
			mListener.noAvailableServiceFound();
		} else {
			String pack;

			// With no chosen package, the first candidate in iteration order is offered.
			if (TextUtils.isEmpty(mServicePackage)) {
				pack = mApis.iterator().next();
			} else {
				pack = mServicePackage;
			}

			Logger.d(CLASS_TAG, "installing service: " + pack);

			Intent goToMarket = new Intent(Intent.ACTION_VIEW);
			// Needed because mCtx need not be an Activity.
			goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Tries the store app's market URI first and falls back to the web page when no
			// activity handles it.
			try {
				goToMarket.setData(Uri.parse(APPLICATION_STORE + pack));
				mCtx.startActivity(goToMarket);
			} catch (ActivityNotFoundException e1) {
				goToMarket.setData(Uri.parse(WEB_STORE + pack));
				mCtx.startActivity(goToMarket);
			}
		}
	}

	/**
	 * Sets the force-HCE flag passed to {@link SeApiValidator} when looking for MW packages.
	 */
	public void setForceHCEPackage(boolean flag) {
		// Takes effect only on a later initService call that runs discovery.
		mIsForceHCEEnabled = flag;
	}

	@Override
	public void onServiceInstalled(String packageName) {
		// The package name is only logged, and the state listener gets no argument.
		Logger.d(CLASS_TAG, "onServiceInstalled: package=%s", packageName);
		mListener.onServiceInstalled();
	}

	/**
	 * Allows to turn on debug logging
	 */
	public void setDebug(boolean isDebug) {
		mDebug = isDebug;
	}

	/**
	 * Resets object to the default state
	 */
	public void reset() {
		// Only the chosen package is cleared. mApis and the stored preferences stay, so the next
		// initService reloads the stored choice.
		mServicePackage = null;
	}
}
