package com.ixnebex.mobilewallet.authorization.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixnebex.mobilewallet.authorization.provider.content.RulesColumns;
import com.ixnebex.mobilewallet.authorization.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity that represents information about API client.
 * May be stored and retrieved from a ContentProvider.
 */
public class ApiClientEntity {

    public static final String DEBUG_SIGNATURE = "kNxj+YD/g8va7uRqwXjPjFVUzN8=";

	public final String mApiKey;
	public final String mPackageName;
	public final String mSignature;
    public final String mPermissions;

    public interface MobileWalletClientInfo
    {
        public static final String API_KEY = "MOBILE_WALLET_APPLICATION";
        public static final String PACKAGE_NAME = "com.evritro.mwapi.walletclient";
        public static final String SIGNATURE = "leVYaHkYo+0fPWWFqqPm3q08YSg=";
    }

    public interface SimpleClientInfo
    {
        public static final String API_KEY = "simpleapikey";
        public static final String PACKAGE_NAME = "com.evritro.wallet.sdk.simpleclient";
        public static final String SIGNATURE = "leVYaHkYo+0fPWWFqqPm3q08YSg=";
    }

    public interface MtsWalletClientInfo
    {
        public static final String API_KEY = "MTS_CLIENT_APPLICATION";
        public static final String PACKAGE_NAME = "ru.mts.money";
        public static final String SIGNATURE = "+2uNDKaT16Hi42N1CwVWIeJKHLk=";
    }

	public ApiClientEntity (String apiKey, String packageName, String signature, String permissions) {
        mApiKey = apiKey;
		mSignature = signature;
		mPermissions = permissions;
        mPackageName = packageName;
	}

	public void storeClientEntity (Context context) {
		ContentValues values = new ContentValues(4);
		values.put("api_key", mApiKey);
		values.put("signature", mSignature);
		values.put("permissions", mPermissions);
        values.put("package_name", mPackageName);
		context.getContentResolver().insert(RulesColumns.CONTENT_URI, values);
	}

    /**
     * Gets information about the API client with the provided API key.
     * Checks hardcoded parameters (e.g. Mobile Wallet package) in the first place, otherwise interrogates persistent storage.
     * @param context Application context for access to a content provider.
     * @param apiKey Provided API key.
     * @return Information about the corresponding API client, or null if it is unknown.
     */
	public static ApiClientEntity getClientEntity(Context context, String apiKey) {
		ApiClientEntity result = null;
		if (isMobileWalletApplication(apiKey)) {
			result = getWalletClientEntry();
		}
        else if (isSimpleClientApplication(apiKey)) {
            result = getSimpleClientEntry();
        }
        else if (isMtsClientApplication(apiKey)) {
            result = getMtsClientEntry();
        }
        else {
            Cursor cursor = context.getContentResolver().query(RulesColumns.CONTENT_URI, null, "api_key = ? COLLATE NOCASE", new String[]{apiKey}, null);
            if (cursor != null && cursor.moveToFirst()) {
                String signature = cursor.getString(cursor.getColumnIndex("signature"));
                String permissions = cursor.getString(cursor.getColumnIndex("permissions"));
                String packageName = cursor.getString(cursor.getColumnIndex("package_name"));

                result = new ApiClientEntity(apiKey, packageName, signature, permissions);
            }

            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
	}

    /**
     * Returns entity that represents data from the Mobile Wallet application.
     */
	private static ApiClientEntity getWalletClientEntry() {
		ApiClientEntity result = new ApiClientEntity(
				MobileWalletClientInfo.API_KEY,
                MobileWalletClientInfo.PACKAGE_NAME,
                MobileWalletClientInfo.SIGNATURE,
				"");
		return result;
	}

    /**
     * Returns entity that represents data from the simple client application.
     */
    private static ApiClientEntity getSimpleClientEntry() {
        ApiClientEntity result = new ApiClientEntity(
                SimpleClientInfo.API_KEY,
                SimpleClientInfo.PACKAGE_NAME,
                SimpleClientInfo.SIGNATURE,
                "");
        return result;
    }

    /**
     * Returns entity that represents data from the MTS(ru.mts.money) client application.
     */
    private static ApiClientEntity getMtsClientEntry() {
        ApiClientEntity result = new ApiClientEntity(
                MtsWalletClientInfo.API_KEY,
                MtsWalletClientInfo.PACKAGE_NAME,
                MtsWalletClientInfo.SIGNATURE,
                "");
        return result;
    }

	public static void removeClientEntity(Context context, String apiKey) {
		context.getContentResolver().delete(RulesColumns.CONTENT_URI, "api_key = ? COLLATE NOCASE", new String[]{apiKey});
	}

    /**
     * Check whether API client is allowed to perform provided operation
     * @param permission Permission/operation to be verified; it must stand whole in the client's
     *                   permissions, where anything but a letter, digit, '_' or '.' separates names
     * @return true, if permission is granted to the current client, otherwise false
     */
	public boolean checkPermission (String permission) {
		return (isMobileWalletApplication(mApiKey) || isSimpleClientApplication(mApiKey) || isMtsClientApplication(mApiKey))
                ? true : Arrays.asList(mPermissions.split("[^\\w.]+")).contains(permission);
	}

    /**
     * Load API clients information from a stream with a content in a JSON format
     * @param input Stream with a content in JSON format
     * @return List of API clients entities
     * @throws IOException
     * @throws JSONException
     */
	public static List<ApiClientEntity> loadFromStream (InputStream input) throws IOException, JSONException {
		List<ApiClientEntity> result = new ArrayList<>();
		String fileContent = FileUtils.readAsString(input);
		JSONArray entries = new JSONArray(fileContent);
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = ((JSONObject)entries.get(i));
			String signature = entry.getString("signature");
			String apiKey = entry.getString("apiKey");
            String packageName = entry.getString("packageName");
			String permissions = entry.getString("permissions");

			ApiClientEntity clientEntry = new ApiClientEntity(apiKey, packageName, signature, permissions);
			result.add(clientEntry);
		}
		return result;
	}

	public static void removeAll (Context context) {
		context.getContentResolver().delete(RulesColumns.CONTENT_URI, null, null);
	}

    public static boolean isClientKnown(Context context, String apiKey) {
        boolean result = true;
        if (isMobileWalletApplication(apiKey) || isSimpleClientApplication(apiKey) || isMtsClientApplication(apiKey)) {
            result = true;
        }
        else {
            Cursor cursor = context.getContentResolver().query(RulesColumns.CONTENT_URI, null,
                    "api_key = ? COLLATE NOCASE", new String[]{apiKey}, null);
            result = cursor.getCount() > 0;
            cursor.close();
        }
        return result;
    }

    private static boolean isMobileWalletApplication(String apiKey)
    {
        return MobileWalletClientInfo.API_KEY.equalsIgnoreCase(apiKey);
    }

    private static boolean isSimpleClientApplication(String apiKey)
    {
        return SimpleClientInfo.API_KEY.equalsIgnoreCase(apiKey);
    }

    private static boolean isMtsClientApplication(String apiKey)
    {
        return MtsWalletClientInfo.API_KEY.equalsIgnoreCase(apiKey);
    }
}
