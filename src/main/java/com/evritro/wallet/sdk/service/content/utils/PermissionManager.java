/*
 * Grants and revokes per-URI content permissions for the package of the current Binder caller,
 * using URI groups such as those declared here. The read-write methods grant both access modes,
 * while the extra-data methods grant read only. The caller's package name is resolved from
 * Binder.getCallingUid on first use and then cached, so it stays the package of whichever caller
 * was current at that first call. Revocation uses Context.revokeUriPermission, which drops the URI
 * permission for every package, not only the caller.
 */
package com.evritro.wallet.sdk.service.content.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.api.ClientColumns;
import com.ixnebex.mobilewallet.content.api.ClientEntityColumns;
import com.ixnebex.mobilewallet.content.api.ClientEntityOperationColumns;
import com.ixnebex.mobilewallet.content.columns.WalletStateColumns;
import com.ixnebex.mobilewallet.content.columns.entity.product.ProductColumns;
import com.ixnebex.mobilewallet.content.columns.entity.wallet.ClientStateColumns;
import com.ixnebex.mobilewallet.content.columns.entity.wallet.WalletDataColumns;
import com.ixnebex.mobilewallet.content.columns.operations.FullOperationDataViewColumns;
import com.ixnebex.mobilewallet.content.columns.operations.ProcessColumns;
import com.ixnebex.mobilewallet.content.columns.operations.ProcessDataColumns;

public class PermissionManager {

    public static final Uri[] WALLET_ENTITY_EXTRA_URIS = {
            ClientStateColumns.CONTENT_URI,
    };

    public static final Uri[] AUTHENTICATION_EXTRA_URIS = {
            WalletDataColumns.CONTENT_URI,
    };

    public static final Uri[] PRODUCT_ENTITY_EXTRA_URIS = {
        ProductColumns.CONTENT_URI,
        WalletStateColumns.CONTENT_URI,
    };

    public static final Uri[] OPERATION_EXTRA_URIS = {
        ProcessColumns.CONTENT_URI,
        ProcessDataColumns.CONTENT_URI,
        FullOperationDataViewColumns.CONTENT_URI,
    };

    public static final Uri[] BASE_URIS = {
        ClientColumns.CONTENT_URI,
        ClientEntityColumns.CONTENT_URI,
        ClientEntityOperationColumns.CONTENT_URI,
    };

    public static final String CLASS_TAG = "PermissionManager";

    private String mPackageName;

    private Context mCtx;

    public PermissionManager(Context ctx) {
        mCtx = ctx;
    }

    public String getPackageName() {
        if (mPackageName != null) {
            return  mPackageName;
        }

        // getCallingUid gives the remote caller's uid only while an incoming Binder call is being
        // handled; otherwise it returns this process's own uid.
        int uid = Binder.getCallingUid();

        String packageName = null;
        try {
            // A uid can map to several packages; only the first is used.
            String[] pkgs = mCtx.getPackageManager().getPackagesForUid(uid);
            PackageInfo pInfo = mCtx.getPackageManager().getPackageInfo(pkgs[0], PackageManager.GET_SIGNATURES);

            packageName = pInfo.packageName;
        } catch (PackageManager.NameNotFoundException nnf) {
            Logger.e(CLASS_TAG, "fail to eject package name");
            Logger.printStackTrace(nnf);
        }

        mPackageName = packageName;

        return mPackageName;
    }

    public void grantRWPermissions(Uri[] uris) {
        // The read and write flags are OR-ed together so that one grant per URI covers both.
        int modeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

        grantPermissions(uris, modeFlags);
    }

    public void revokeRWPermissions(Uri[] uris) {
        int modeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        revokePermissions(uris, modeFlags);
    }

    public void grantExtraDataPermisions(Uri[] uris) {
        // Read-only: extra data URIs get no write access.
        int modeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        grantPermissions(uris, modeFlags);
    }

    public void revokeExtraDataPermisions(Uri[] uris) {
        int modeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        revokePermissions(uris, modeFlags);
    }

    private void grantPermissions(Uri[] uris, int modeFlags) {
        String packageName = getPackageName();
        for (Uri uri : uris) {
            // One grant per URI, all to the caller package resolved above.
            mCtx.grantUriPermission(packageName, uri, modeFlags);
        }
    }

    private void revokePermissions(Uri[] uris, int modeFlags) {
        for (Uri uri : uris) {
            // Revoking needs no package name, so it never triggers the Binder lookup.
            mCtx.revokeUriPermission(uri, modeFlags);
        }
    }
}
