/*
 * Looks up the permissions string for an API key and signature taken from the params map. It reads
 * a JSON client list from external storage or from the app assets. It runs through
 * AbstractRequest, so execute() returns the string found, or null when the list cannot be loaded
 * or no entry matches.
 */
package com.ixnebex.mobilewallet.authorization.request;

import android.content.Context;
import android.os.Environment;

import com.ixnebex.mobilewallet.authorization.entity.ApiClientEntity;
import com.ixnebex.mobilewallet.utils.AndroidUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class PermissionsRequest extends AbstractRequest {

    public static final String MOCK_AUTH_FILE_PATH = "mock/auth_list.json";

    public static final String KEY_API_KEY = "apiKey";
    public static final String KEY_SIGNATURE = "signature";
    public static final String KEY_PACKAGE_NAME = "packageName";

    public static final String KEY_PERMISSIONS = "permissions";

    private final Context mContext;

    public PermissionsRequest(Context applicationContext, Map<String, String> params) {
        super( params );
        mContext = applicationContext;
    }

    @Override
    public void doSomethingWithParams( Map<String, String> params ) {
        String apiKey = params.get( KEY_API_KEY );
        String signature = params.get( KEY_SIGNATURE );
        String packageName = params.get( KEY_PACKAGE_NAME );
        // mResult must be set here, before run() opens the condition variable, so that execute()
        // can return it.
        mResult = getPermissions( apiKey, signature, packageName );
    }

    private String getPermissions(String apiKey, String signature, String packageNames) {
        List<ApiClientEntity> clientEntries;
        String permissions = null;
        InputStream authListStream = null;
        File authListFile = new File( Environment.getExternalStorageDirectory(), MOCK_AUTH_FILE_PATH);
        try {
            // debug builds may override the bundled list with a file on external storage
            if (AndroidUtil.isDebugVersion( mContext ) && authListFile.exists()) {
                authListStream = new FileInputStream(authListFile);
            } else {
                authListStream = mContext.getAssets().open(MOCK_AUTH_FILE_PATH);
            }
            clientEntries = ApiClientEntity.loadFromStream( authListStream );
        } catch (Exception e) {
            // Any failure to open or parse the list returns null, the same result as no match, and
            // finally still closes the stream.
            return permissions;
        } finally {
            if (authListStream != null) {
                try { authListStream.close(); } catch (IOException e) {}
            }
        }

        // Keys and signatures match regardless of case, so an entry "AB12" matches a request
        // "ab12". A null request key or signature never matches, and the first matching entry
        // wins.
        for ( ApiClientEntity clientEntity : clientEntries ) {
            if ( clientEntity.mApiKey.equalsIgnoreCase( apiKey ) && clientEntity.mSignature.equalsIgnoreCase( signature ) ) {
                permissions = clientEntity.mPermissions;
                break;
            }
        }
        return permissions;
    }
}
