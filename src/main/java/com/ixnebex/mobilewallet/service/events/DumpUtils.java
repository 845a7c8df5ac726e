/*
 * Gives diagnostic read and write access to the app's content providers, its own package, its
 * client packages, the device and the secure element. Each result comes back as a string, and
 * every public method except sendBroadcast catches Throwable and returns the error text instead of
 * throwing. Table operations build a content URI from a provider authority and a table name, then
 * call the ContentResolver. They may reload the ContentCache singleton, then re-read the whole
 * table through the private select(Uri, String), which formats rows. Secure-element work is
 * delegated to SeDumpUtils. sendBroadcast lets a caller publish any produced string, tagged with
 * an action name and a session.
 */
package com.ixnebex.mobilewallet.service.events;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.ixnebex.mobilewallet.content.ContentCache;
import com.ixnebex.mobilewallet.content.api.ClientColumns;
import com.ixnebex.mobilewallet.content.columns.entity.product.ProductColumns;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.utils.AndroidUtil;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DumpUtils {

    private Context mCtx;
    private SeDumpUtils mSeDumpUtils;

    /**
     * The context supplies the ContentResolver, the PackageManager and the broadcast channel used
     * by every method below.
     */
    public DumpUtils(Context ctx, SeDumpUtils seDumpUtils) {
        mCtx = ctx;
        mSeDumpUtils = seDumpUtils;
    }

    /**
     * The table name becomes the last path segment of the main wallet provider URI. The where
     * clause is passed as a raw selection with no selection arguments.
     */
    public String select(String tableName, String where) {
        try {
            Uri contentUri = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + tableName);
            return select(contentUri, where);
        } catch (Throwable t) {
            return "select failed:" + t.toString();
        }
    }

    /**
     * Returns the map as given; select passes each row through it before formatting.
     */
    private Map<String, String> filter(Map<String, String> map) {
        return map;
    }

    public String getSeInfo() {
        try {
            return mSeDumpUtils.getSeInfo();
        } catch (Throwable t) {
            return "getSeInfo failed:" + t.toString();
        }
    }

    public String executeApdus(String[] apdus) {
        try {
            return mSeDumpUtils.executeApdus(apdus);
        } catch (Throwable t) {
            return "getSeInfo failed:" + t.toString();
        }
    }

    /**
     * After deleting, it returns every remaining row (select with a null where), so the caller
     * sees the table as it now stands. The cache is reloaded first so later readers see the
     * removal.
     */
    public String delete(String tableName, String where, boolean reloadCache) {
        try {
            Uri contentUri = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + tableName);
            mCtx.getContentResolver().delete(contentUri, where, null);
            if (reloadCache) {
                ContentCache.getInstance().reload();
            }
            return select(contentUri, null);
        } catch (Throwable t) {
            return "delete failed: " + t.toString();
        }
    }

    /**
     * All matching product rows are read into ProductInfoType objects, and the cursor is closed
     * before any write. Each card then gets the extra params merged in and is written back through
     * insert on the product URI. The returned string is the full product table after the writes.
     */
    public String updateMeta(String where, Map<String, String> extraParams, boolean reloadCache) {
        try {
            Cursor    cursor = mCtx.getContentResolver().query(ProductColumns.CONTENT_URI, null,
                    where, null, null);
            List<ProductInfoType> cards = new ArrayList<>();
            while (cursor.moveToNext()) {
                cards.add(new ProductInfoType(cursor));
            }
            cursor.close();

            for (ProductInfoType card : cards) {
                card.addParams(extraParams);
                mCtx.getContentResolver().insert(ProductColumns.CONTENT_URI, card.getContentValues());
            }
            if (reloadCache) {
                ContentCache.getInstance().reload();
            }
            return select(ProductColumns.CONTENT_URI, null);
        } catch (Throwable t) {
            return "updateMeta failed: " + t.toString();
        }
    }

    /**
     * The result is two lines, "packageName: <name>" and "version: <versionName>". A
     * NameNotFoundException is handled inline, so a failed version lookup still returns the
     * package name, with the error text in place of the version.
     */
    public String getAgentInfo() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("packageName: ");
            String packageName = mCtx.getPackageName();
            sb.append(packageName);
            sb.append("\n");
            String version;
            try {
                PackageInfo packageInfo = mCtx.getPackageManager().getPackageInfo(packageName, 0);
                version = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                version = "version get failed: " + e.toString();
            }
            sb.append("version: ");
            sb.append(version);
            sb.append("\n");
            return sb.toString();
        } catch (Throwable t) {
            return "agent info getting failed: " + t.toString();
        }
    }

    /**
     * Reads the package_name column of every client row and formats each package with
     * getClientInfo. The list is then serialized with Gson as a JSON array of strings. With no
     * client rows the result is "[]".
     */
    public String getClientsInfo() {
        try {
            Cursor c = mCtx.getContentResolver().query(ClientColumns.CONTENT_URI, null, null, null, null);
            List<String> infos = new ArrayList<>();
            while (c.moveToNext()){
                String packageName = c.getString(c.getColumnIndex("package_name"));
                infos.add(getClientInfo(packageName));
            }
            c.close();
            return GsonInstance.getGson().toJson(infos);

        } catch (Throwable t) {
            return "client infos  list getting failed: " + t.toString();
        }
    }

    /**
     * Same format as getAgentInfo, but for any package name. A package that is not installed
     * yields the "version get failed" text inside the normal result rather than the outer failure
     * message.
     */
    private String getClientInfo(String packageName){
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("packageName: ");
            sb.append(packageName);
            sb.append("\n");
            String version;
            try {
                PackageInfo packageInfo = mCtx.getPackageManager().getPackageInfo(packageName, 0);
                version = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                version = "version get failed: " + e.toString();
            }
            sb.append("version: ");
            sb.append(version);
            sb.append("\n");
            return sb.toString();
        } catch (Throwable t) {
            return "client info getting failed: " + t.toString() + ": to package: " + packageName;
        }
    }

    /**
     * There is no try/catch here, unlike the other public methods, so a failure while sending
     * propagates to the caller.
     */
    public void sendBroadcast(String data, String actionName, String session) {
        Intent intent = new Intent("com.evritro.mobilewallet.DUMP_RESPONSE");
        intent.putExtra("action_name", actionName);
        intent.putExtra("data", data);
        intent.putExtra("session", session);
        mCtx.sendBroadcast(intent);
    }

    /**
     * Same flow as delete, but against the second provider authority. It still reloads
     * ContentCache when asked.
     */
    public String deleteCbp(String tableName, String where, boolean reloadCache) {
        try {
            Uri contentUri = Uri.parse("content://com.evritro.walletagent.cbpcontentprovider/"
                    + tableName);
            mCtx.getContentResolver().delete(contentUri, where, null);
            if (reloadCache) {
                ContentCache.getInstance().reload();
            }
            return select(contentUri, null);
        } catch (Throwable t) {
            return "delete failed: " + t.toString();
        }
    }

    /**
     * Same as select(String, String), but the table name is resolved under the second provider
     * authority.
     */
    public String selectCbp(String tableName, String where) {
        try {
            Uri contentUri = Uri.parse("content://com.evritro.walletagent.cbpcontentprovider/"
                    + tableName);
            return select(contentUri, where);
        } catch (Throwable t) {
            return "select failed:" + t.toString();
        }
    }

    /**
     * Each row becomes a HashMap from column name to string value, so column order inside a row is
     * not fixed. Rows are stored under "row:0", "row:1" and so on in a LinkedHashMap, so they
     * print in cursor order. Two rows give {row:0={id=1, ...}, row:1={id=2, ...}}. A null cursor
     * fails with an exception that is returned as "select failed:" text.
     */
    private String select(Uri contentUri, String where) {
        try {
            Cursor c = mCtx.getContentResolver().query(contentUri, null, where, null, null);
            String values[] = c.getColumnNames();
            Map<String, String> infos = new LinkedHashMap<>();

            // The return value of moveToFirst is ignored. On an empty cursor isAfterLast is
            // already true, so the loop is skipped and the result is "{}".
            c.moveToFirst();
            int row = 0;
            while (!c.isAfterLast()) {
                Map<String , String> mapValues = new HashMap<>();
                for (String value : values) {
                    try {
                        // A column that can't be read as a string is reported instead of failing the dump
                        mapValues.put(value, c.getString(c.getColumnIndex(value)));
                    } catch (Exception e) {
                        mapValues.put(value, "fail to get string value: " + e.toString());
                    }
                }
                mapValues = filter(mapValues);
                infos.put("row:" + row, mapValues.toString());
                row++;
                c.moveToNext();
            }
            c.close();
            return infos.toString();
        } catch (Throwable t) {
            return "select failed:" + t.toString();
        }
    }

    /**
     * The first character of each param key is a type tag and the rest is the column name. For
     * example "lbalance"→"500" puts 500L into balance, and "bactive"→"yes" puts false, because
     * parseBoolean only accepts "true". Keys with any other tag are skipped silently. An empty key
     * or an unparsable number throws before the update is issued, so nothing is written and
     * "update failed:" is returned.
     */
    public String update(String tableName, String where, Map<String, String> params, boolean reloadCache) {
        try {
            ContentValues cv = new ContentValues();
            for (String key : params.keySet()) {
                char type = key.charAt(0);
                String realKey = key.substring(1);
                String valueString = params.get(key);
                switch (type) {
                    case 'b':
                        cv.put(realKey, Boolean.parseBoolean(valueString));
                        break;
                    case 'l':
                        cv.put(realKey, Long.parseLong(valueString));
                        break;
                    case 'i':
                        cv.put(realKey, Integer.parseInt(valueString));
                        break;
                    case 's':
                        cv.put(realKey, valueString);
                        break;
                }
            }
            Uri contentUri = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + tableName);
            mCtx.getContentResolver().update(contentUri, cv, where, null);
            if (reloadCache) {
                ContentCache.getInstance().reload();
            }
            return select(contentUri, null);
        } catch (Throwable t) {
            return "update failed:" + t.toString();
        }
    }

    /**
     * Adds the fingerprint to the parameter map from AndroidUtil and serializes the combined map
     * as JSON. If that map cannot be modified, the put throws and the failure text is returned.
     */
    public String getDeviceInfo() {
        try {
            Map<String, String> map = AndroidUtil.getDeviceInfoParameters(mCtx);
            map.put("fingerprint", AndroidUtil.getFingerprint(mCtx));
            return GsonInstance.getGson().toJson(map);
        } catch (Throwable t) {
            return "fail to get device info: " + t.toString();
        }
    }

    public String getValidatorResult() {
        try {
            return mSeDumpUtils.getValidatorResult();
        } catch (Throwable t) {
            return "getValidatorResult failed:" + t.toString();
        }
    }
}
