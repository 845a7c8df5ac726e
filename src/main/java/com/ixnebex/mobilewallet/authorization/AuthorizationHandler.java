/*
 * Issues access tokens to calling apps identified by their binder uid. It decides, per API key,
 * whether the caller is a known client whose signing certificate matches the stored one, or a new
 * client that must first be granted permissions. getToken resolves the caller's package and
 * certificate hash and asks AuthorizationManager for an existing token, which it reuses,
 * regenerates or creates. New clients go through requestPermissions, backed by an injectable
 * PermissionProvider or by a PermissionsRequest, and are stored as ApiClientEntity records. During
 * the call the caller's package gets read access to the rules content URI, plus write access on
 * the new-client path, and both are withdrawn before the method returns normally.
 */
package com.ixnebex.mobilewallet.authorization;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.RemoteException;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.authorization.entity.ApiClientEntity;
import com.ixnebex.mobilewallet.authorization.provider.content.RulesColumns;
import com.ixnebex.mobilewallet.authorization.request.PermissionsRequest;
import com.ixnebex.mobilewallet.utils.AndroidUtil;

import java.util.HashMap;
import java.util.Map;

public class AuthorizationHandler {

    private static final String LOG_TAG = "AuthorizationHandler";

    private final Context mContext;
    private final AuthorizationManager mAuthorizationManager;

    /**
     * Optional override for the permission step; while null, a PermissionsRequest built from the
     * context is used instead.
     */
    private PermissionProvider mPermissionProvider;

    public AuthorizationHandler(Context context, AuthorizationManager authManager) {
        mAuthorizationManager = authManager;
        mContext = context;
    }

    /**
     * Synchronized, so concurrent binder calls run one at a time and the hasToken check stays
     * paired with token creation. Returns null when no certificate hash can be computed, when the
     * signature check fails, or when the new client is refused permissions.
     */
    public synchronized String getToken(String apiKey, int uid) throws RemoteException {
        Logger.d(LOG_TAG, "getToken: apiKey=%s, uid=%d", apiKey, uid);

        String token = null;
        String packageName = getPackageByUid(mContext, uid);
        // Read access to the rules provider lasts for the whole call and is withdrawn at the end,
        // whichever branch is taken.
        mContext.grantUriPermission(packageName, RulesColumns.CONTENT_URI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!mAuthorizationManager.hasToken(apiKey)) {
            byte[] sign = getSignatureByUid(uid);
            String signature = AndroidUtil.generateSHA1FromSignature(sign);
            if (signature != null) {
                // A stored client with no token, for example after resetTokens cleared the map,
                // gets a fresh token only if its current certificate matches the stored hash.
                if (ApiClientEntity.isClientKnown(mContext, apiKey)) {
                    Logger.d(LOG_TAG, "getToken: client is known. Checking signature ...");
                    if (checkSignature(apiKey, uid)) {
                        Logger.d(LOG_TAG, "getToken: generating new token ..");
                        token = mAuthorizationManager.generateToken(apiKey);
                    }

                } else {
                    Logger.d(LOG_TAG, "getToken: client NOT known yet");

                    // These three values describe the unknown caller to the permission request.
                    final Map<String, String> params = new HashMap<>();
                    params.put("apiKey", apiKey);
                    params.put("signature", signature);
                    params.put("packageName", packageName);

                    Logger.d(LOG_TAG, "getToken: requesting permissions ...");
                    // A null result means the client was refused, and it selects the removal
                    // branch below.
                    String actions = requestPermissions(params);
                    // Write access is granted only on this new-client path and is revoked once the
                    // client has been added or removed.
                    mContext.grantUriPermission(packageName, RulesColumns.CONTENT_URI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (actions != null) {
                        Logger.d(LOG_TAG, "getToken: permissions received");
                        // addClient already generates a token, so the following getToken reads
                        // that token instead of creating a second one.
                        addClient(apiKey, packageName, signature, actions);
                        token = mAuthorizationManager.getToken(apiKey);
                    } else {
                        Logger.d(LOG_TAG, "getToken: client has NO permissions");
                        // Clears any stored entity and token for the key, so a refused client
                        // leaves no record behind.
                        removeClient(apiKey);
                    }
                    mContext.revokeUriPermission(RulesColumns.CONTENT_URI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        } else {
            Logger.d(LOG_TAG, "getToken: token found");
            // An existing token is returned only to a caller whose certificate matches the stored
            // client. Otherwise the result is null and the token stays in place.
            if (checkSignature(apiKey, uid)) {
                Logger.d(LOG_TAG, "getToken: client is valid");

                Token token1 = mAuthorizationManager.getTokenObject(apiKey);
                // An expired or invalidated token is replaced in the map by a new one, so its old
                // value stops validating.
                if (token1.isValid()) {
                    token = token1.getValue();
                } else {
                    Logger.d(LOG_TAG, "getToken: generating new token");
                    token = mAuthorizationManager.generateToken(apiKey);
                }
            }
        }

        mContext.revokeUriPermission(RulesColumns.CONTENT_URI, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Logger.d(LOG_TAG, "getToken: token=%s", token != null ? "issued" : "none");

        return token;
    }

    public void setPermissionProvider(PermissionProvider provider) {
        mPermissionProvider = provider;
    }

    /**
     * A provider, when one is set, takes precedence over the default request. Either way, the
     * returned string is stored as the client's actions.
     */
    private String requestPermissions(Map<String, String> params) {
        String actions;
        if (mPermissionProvider != null) {
            actions = mPermissionProvider.requestPermissions(params);
        } else {
            final PermissionsRequest request = new PermissionsRequest(mContext, params);
            actions = request.execute();
        }
        return actions;
    }

    /**
     * Uses the first package registered for the uid and that package's first signature. With a
     * shared uid, the remaining packages are not consulted.
     */
    private byte[] getSignatureByUid(int uid) {
        Signature sig = null;
        try {
            String packageName = mContext.getPackageManager().getPackagesForUid(uid)[0];
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            sig = packageInfo.signatures[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sig.toByteArray();
    }

    /**
     * Returns null when the package manager cannot find the package, and the caller then uses that
     * null as the package name.
     */
    public static String getPackageByUid(Context context, int uid) {
        String res = null;
        try {
            String packageName = context.getPackageManager().getPackagesForUid(uid)[0];
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            res = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Requires a stored client entity for apiKey, because its signature field is read without a
     * check. Hashes are compared case-insensitively.
     */
    private boolean checkSignature(String apiKey, int uid) {
        boolean result = false;
        ApiClientEntity clientEntity = ApiClientEntity.getClientEntity(mContext, apiKey);
        String entitySig = clientEntity.mSignature;
        byte[] sig = getSignatureByUid(uid);
        String signByUid = AndroidUtil.generateSHA1FromSignature(sig);

        // Debug builds also accept the fixed debug signing certificate
        boolean isDebugVersion = AndroidUtil.isDebugVersion(mContext);
        result = entitySig.equalsIgnoreCase(signByUid) || (isDebugVersion && signByUid.equalsIgnoreCase("kNxj+YD/g8va7uRqwXjPjFVUzN8="));

        return result;
    }

    /**
     * The entity is persisted before the token is generated, so the caller can read the token
     * immediately afterwards.
     */
    private void addClient(String apiKey, String packageName, String signature, String actions) {
        ApiClientEntity clientEntity = new ApiClientEntity(apiKey, packageName, signature, actions);
        clientEntity.storeClientEntity(mContext);
        mAuthorizationManager.generateToken(apiKey);
    }

    /**
     * Both the persisted entity and the in-memory token are removed.
     */
    private void removeClient(String apiKey) {
        ApiClientEntity.removeClientEntity(mContext, apiKey);
        mAuthorizationManager.removeToken(apiKey);
    }

    /**
     * Lets callers replace PermissionsRequest. Returning null means the client gets no permissions
     * and is removed.
     */
    public interface PermissionProvider {

        String requestPermissions(Map<String, String> params);
    }
}
