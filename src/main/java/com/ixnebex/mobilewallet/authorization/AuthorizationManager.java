/*
 * Process-wide singleton that holds the in-memory token store and exposes it to the handler and,
 * through an AuthorizationAgent, to other components. Token calls are delegated straight to a
 * TokenManager keyed by API key, while permission checks read the persisted client entity.
 */
package com.ixnebex.mobilewallet.authorization;

import android.content.Context;

import com.ixnebex.mobilewallet.authorization.entity.ApiClientEntity;

public class AuthorizationManager {

    /**
     * Volatile is required for the double-checked locking below, so other threads see a fully
     * constructed instance.
     */
    private static volatile AuthorizationManager sInstance;
    private final TokenManager mTokenManager;

    private AuthorizationAgent mAuthorizationAgent = new AuthorizationAgent() {
        @Override
        public boolean isTokenValid(String id, String token) {
            return mTokenManager.getValidator().isValid(id, token);
        }

        @Override
        public boolean isActionAllowed(String apiKey, String action) {
            ApiClientEntity clientEntity = ApiClientEntity.getClientEntity(mContext, apiKey);
            // An unknown API key yields false rather than an error.
            return clientEntity != null ? clientEntity.checkPermission(action) : false;
        }
    };

    private Context mContext;

    private AuthorizationManager(Context context) {
        mContext = context;
        mTokenManager = new TokenManager();
    }

    public static AuthorizationManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AuthorizationManager.class) {
                if (sInstance == null) {
                    // The application context is stored instead of the caller's context. The
                    // context passed to any later call is ignored.
                    sInstance = new AuthorizationManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public AuthorizationAgent getAuthorizationAgent() {
        return mAuthorizationAgent;
    }

    public boolean hasToken(String id) {
        return mTokenManager.hasToken(id);
    }

    public String getToken(String id) {
        return mTokenManager.getToken(id);
    }

    public Token getTokenObject(String id) {
        return mTokenManager.getTokenObject(id);
    }

    public String generateToken(String id) {
        return mTokenManager.generateToken(id);
    }

    public void removeToken(String id) {
        mTokenManager.removeToken(id);
    }

    public void resetTokens() {
        mTokenManager.reset();
    }


}
