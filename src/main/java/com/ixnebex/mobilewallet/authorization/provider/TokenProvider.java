/*
 * Answers a query on tokens/<apiKey> with a one-column, one-row cursor holding the token that
 * AuthorizationHandler gives for that key and the calling process's uid. The handler is built on
 * the first query, not in onCreate, and is then reused by every later query. Other URIs, and a
 * RemoteException from the handler, give a null cursor; insert, update, delete and getType do
 * nothing.
 */
package com.ixnebex.mobilewallet.authorization.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.RemoteException;
import android.util.Log;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.authorization.AuthorizationHandler;
import com.ixnebex.mobilewallet.authorization.AuthorizationManager;

public class TokenProvider extends ContentProvider {

    private static final String LOG_TAG = "TokenProvider";
    private static final String AUTHORITY = "com.evritro.walletagent.authorization.tokenprovider";
    private static final String PATH_TOKENS = "tokens";

    private static final String COLUMN_TOKEN = "token";

    private static final int CODE_TOKEN = 0;

    private final UriMatcher mUriMatcher;

    private volatile AuthorizationHandler mAuthorizationHandler; 

    public TokenProvider() {
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // "*" stands for exactly one segment of any text, so tokens/abc matches while tokens alone
        // or tokens/a/b do not.
        mUriMatcher.addURI(AUTHORITY, PATH_TOKENS + "/*", CODE_TOKEN);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

	@Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	Logger.d(LOG_TAG, "query: uri=%s", uri);
    	// Double-checked locking: the volatile field lets other binder threads see the finished
    	// handler, and the second null check inside the class lock stops two threads from each
    	// building one.
    	if (mAuthorizationHandler == null) {
    		synchronized (TokenProvider.class) {
    			if (mAuthorizationHandler == null) {
    				Logger.d(LOG_TAG, "query: initializing authorization handler");
    				mAuthorizationHandler = new AuthorizationHandler(getContext(), AuthorizationManager.getInstance(getContext().getApplicationContext()));
    			}
    		}
    	}
    	Cursor result = null;
        switch (mUriMatcher.match(uri)) {
        case CODE_TOKEN:
        	// The last segment comes back decoded, so tokens/my%20key yields the key "my key".
        	String apiKey = uri.getLastPathSegment();
        	Logger.d(LOG_TAG, "query: apiKey=%s", apiKey);
            result = getToken(apiKey);
            break;
        }
        return result;
    }

	private Cursor getToken(String apiKey) {
        Logger.d(LOG_TAG, "getToken: apiKey=%s", apiKey);
        MatrixCursor result = null;
        // Read here, inside the incoming call, so it gives the uid of the app that made the query;
        // a call from inside this process gives its own uid.
        int uid = Binder.getCallingUid();
        try {
			String token = mAuthorizationHandler.getToken(apiKey, uid);
            Logger.d(LOG_TAG, "getToken: uid=%d", uid);
			String[] columns = {COLUMN_TOKEN};
			result = new MatrixCursor(columns);
			result.addRow(new Object[]{token});
		} catch (RemoteException e) {
            Logger.e(LOG_TAG, "getToken: error");
            Logger.e(LOG_TAG, Log.getStackTraceString(e));
		}
		return result;
	}

	@Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
