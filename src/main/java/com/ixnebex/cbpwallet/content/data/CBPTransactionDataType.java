/*
 * Represents one transaction row, tied to a token id and a service reference, with a use time and
 * a string-to-string meta map. The map is stored in the meta column as JSON through the shared
 * Gson instance and parsed back from that text on load. setReason and getReason write and read the
 * reason key inside the meta map. A reason is therefore persisted only when getContentValues
 * serialises the map.
 */
package com.ixnebex.cbpwallet.content.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixnebex.cbpwallet.content.CBPTransactionsColumns;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CBPTransactionDataType implements DataType, CBPTransactionsColumns {

    private int mId = -1;
    private int mTokenId;
    private String mServiceReference;
    private long mUsedAt;
    /**
     * The map starts empty, so setReason works on a new object. setMeta can replace it and must
     * not be given null, because setReason and getReason call straight into the map.
     */
    private Map<String,String> mMeta = new HashMap<>();

    private static final String REASON = "reason";

    public CBPTransactionDataType() {
    }

    public CBPTransactionDataType(Cursor c) {
        init(c);
    }

    private void init(Cursor cursor) {
        if (!cursor.isAfterLast()) {
            mId = cursor.getInt(cursor.getColumnIndex("_id"));
            mServiceReference = cursor.getString(cursor.getColumnIndex("service_reference"));
            mTokenId = cursor.getInt(cursor.getColumnIndex("token_id"));
            mUsedAt = cursor.getLong(cursor.getColumnIndex("used_at"));
            String metaString = cursor.getString(cursor.getColumnIndex("meta"));
            // The loaded map replaces the old one entirely, dropping any entries set before the
            // load.
            mMeta = deserialize(metaString);
        }
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        if (mId != -1) {
            cv.put("_id", mId);
        }

        cv.put("token_id", mTokenId);
        cv.put("service_reference", mServiceReference);
        cv.put("used_at", mUsedAt);
        // The map is serialised on every call; an empty map is written as {}.
        cv.put("meta", serialize(mMeta));

        return cv;
    }

    private String serialize(Map<String, String> meta) {
        return GsonInstance.getGson().toJson(meta);
    }

    private Map<String, String> deserialize(String meta) {
        Map<String, String> result;

        // TextUtils.isEmpty is true for both null and empty text, and either one gives a fresh
        // empty map instead of a parse.
        if (!TextUtils.isEmpty(meta)) {
            // The anonymous TypeToken subclass keeps the generic HashMap<String,String> type, so
            // Gson builds string keys and values.
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();

            result = GsonInstance.getGson().fromJson(meta, type);
        } else {
            result = new HashMap<>();
        }

        return result;
    }

    @Override
    public void update(Context context) {
        // A record without an id is left unchanged. A missing row also leaves the fields as they
        // were, because init runs only when moveToFirst succeeds.
        if (mId != -1) {
            String where = "_id" + "=" + mId;
            Cursor cursor = context.getContentResolver().query(getContentUri(), null, where, null, null);
            if (cursor.moveToFirst()) {
                init(cursor);
            }
            cursor.close();
        }
    }

    public String getServiceReference() {
        return mServiceReference;
    }

    public void setServiceReference(String serviceReference) {
        mServiceReference = serviceReference;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getTokenId() {
        return mTokenId;
    }

    public void setTokenId(int tokenId) {
        mTokenId = tokenId;
    }

    public long getUsedAt() {
        return mUsedAt;
    }

    public void setUsedAt(long usedAt) {
        mUsedAt = usedAt;
    }

    public Map<String, String> getMeta() {
        return mMeta;
    }

    public void setMeta(Map<String, String> meta) {
        mMeta = meta;
    }

    public void setReason(String reason) {
        mMeta.put(REASON, reason);
    }

    public String getReason() {
        return mMeta.get(REASON);
    }
}
