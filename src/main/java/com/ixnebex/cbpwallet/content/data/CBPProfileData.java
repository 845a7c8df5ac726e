/*
 * Represents one card profile row: a service reference, the encrypted profile bytes, their size
 * and an update state. An instance can be built empty, read from a cursor the caller has
 * positioned, or loaded by querying the profile table for a service reference and taking the first
 * match. getContentValues writes the stored columns, and update re-reads the row by id. The
 * attached secure session object is kept only in memory and is neither written nor read here.
 */
package com.ixnebex.cbpwallet.content.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.ixnebex.cbpwallet.content.CBPProfileColumns;
import com.ixnebex.mobilewallet.types.DataType;

public class CBPProfileData implements DataType {
    public static final int STATE_UPDATED = 0;
    public static final int STATE_UPDATING = 1;

    private int mId = -1;
    private String mServiceReference;
    private CBPSecureSessionDataType mSecureSessionDataType;
    private byte[] mEncryptedCardProfile;
    private int mCardProfileSize;
    /**
     * This is boxed, so it can be null, and a null is then put for update_state. init fills it
     * through getInt, so after a load it holds a number.
     */
    private Integer mUpdateState;

    public CBPProfileData() {
    }

    public CBPProfileData(Cursor c) {
        init(c);
    }

    /**
     * If no row matches the service reference, the object stays empty with id -1. No sort order is
     * requested, so when several rows match, only the first one the query returns is used.
     */
    public CBPProfileData(String serviceReference, Context ctx) {
        Cursor cursor = ctx.getContentResolver().query(getContentUri(), null,
                new StringBuilder().append("service_reference=").append(DatabaseUtils.sqlEscapeString(String.valueOf(serviceReference))).toString(),
                null, null);
        // moveToFirst returns false on an empty result, so init is skipped.
        if (cursor.moveToFirst()) {
            init(cursor);
        }

        cursor.close();
    }

    @Override
    public Uri getContentUri() {
        return CBPProfileColumns.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        // While the id is unknown (-1), no _id is written.
        if (mId != -1) {
            cv.put("_id", mId);
        }
        cv.put("service_reference", mServiceReference);
        cv.put("encrypted_card_profile", mEncryptedCardProfile);
        cv.put("card_profile_size", mCardProfileSize);
        cv.put("update_state", mUpdateState);

        return cv;
    }

    @Override
    public void update(Context context) {
        Cursor cursor = context.getContentResolver().query(CBPProfileColumns.CONTENT_URI, null, new StringBuilder().append("_id")
                .append('=')
                .append(mId).toString(), null, null);
        // The result of moveToFirst is ignored here; only init's isAfterLast check guards against
        // an empty result.
        cursor.moveToFirst();
        init(cursor);
        cursor.close();
    }

    private void init(Cursor cursor) {
        // The cursor is read at its current position and not moved; an exhausted or empty cursor
        // leaves every field untouched.
        if (!cursor.isAfterLast()) {
            setId(cursor.getInt(cursor.getColumnIndex("_id")));
            setServiceReference(cursor.getString(cursor.getColumnIndex("service_reference")));
            setEncryptedCardProfile(cursor.getBlob(cursor.getColumnIndex("encrypted_card_profile")));
            // The card_profile_size column feeds the profile size accessors.
            setProfileSize(cursor.getInt(cursor.getColumnIndex("card_profile_size")));
            setUpdateState(cursor.getInt(cursor.getColumnIndex("update_state")));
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

    public void setUpdateState(Integer updateState) {
        mUpdateState = updateState;
    }

    public Integer getUpdateState() {
        return mUpdateState;
    }

    public CBPSecureSessionDataType getSecureSessionDataType() {
        return mSecureSessionDataType;
    }

    public void setSecureSessionDataType(CBPSecureSessionDataType secureSessionDataType) {
        mSecureSessionDataType = secureSessionDataType;
    }

    public byte[] getEncryptedCardProfile() {
        return mEncryptedCardProfile;
    }

    public void setEncryptedCardProfile(byte[] encryptedCardProfile) {
        mEncryptedCardProfile = encryptedCardProfile;
    }

    public int getProfileSize() {
        return mCardProfileSize;
    }

    public void setProfileSize(int profileSize) {
        mCardProfileSize = profileSize;
    }
}
