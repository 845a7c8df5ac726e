/*
 * Bound service that hands each binding an AuthorizationBinder, through which remote apps request
 * tokens. The binder identifies the caller by binder uid and passes that uid, together with the
 * API key, to an AuthorizationHandler backed by the statically set AuthorizationManager.
 */
package com.ixnebex.mobilewallet.authorization;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class AuthorizationService extends Service {
    private static final String LOG_TAG = "AuthorizationService";

    /**
     * Must be set through setAuthManager before the first bind, because each binder captures this
     * value when it is constructed.
     */
    private static AuthorizationManager sAuthorizationManager;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static void setAuthManager(AuthorizationManager sAuthorizationManager) {
        AuthorizationService.sAuthorizationManager = sAuthorizationManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(LOG_TAG, "onBind");
        // Each onBind builds a new binder and handler, while all of them share the one static
        // manager.
        return new AuthorizationBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v(LOG_TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    public static AuthorizationManager getAuthorizationManager() {
        return sAuthorizationManager;
    }

    public class AuthorizationBinder extends IAuthorization.Stub {

        private final Context mContext;
        private AuthorizationHandler mAuthorizationHandler;

        public AuthorizationBinder(Context context) {
            mContext = context;
            mAuthorizationHandler = new AuthorizationHandler(mContext, sAuthorizationManager);
        }

        @Override
        public String getToken(String apiKey) throws RemoteException {
            // getCallingUid identifies the process sending the current transaction, so it is read
            // here before the call is delegated.
            int uid = getCallingUid();
            return mAuthorizationHandler.getToken(apiKey, uid);
        }

        public AuthorizationHandler getAuthorizationHandler() {
            return mAuthorizationHandler;
        }

        /**
         * Replaces the handler used by later getToken calls on this binder.
         */
        public void setAuthorizationHandler(AuthorizationHandler authorizationHandler) {
            mAuthorizationHandler = authorizationHandler;
        }

    }
}
