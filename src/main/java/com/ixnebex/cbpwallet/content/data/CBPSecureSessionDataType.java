/*
 * Holds a secure session record: several byte-array key and message fields, a transport key, an
 * rgk string, an HSM mode, and the id of the entity the session belongs to. An instance can be
 * built bare for an entity id, loaded as the row with the highest _id for that entity, or read
 * from a cursor. getContentValues writes every field, and update re-reads the row by _id. isInited
 * reports whether three particular byte fields have been filled, which is how callers can tell a
 * loaded session from a bare one.
 */
package com.ixnebex.cbpwallet.content.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixnebex.cbpwallet.content.CBPSecureSessionColumns;
import com.ixnebex.mobilewallet.types.DataType;

public class CBPSecureSessionDataType implements DataType {

    private int mId = -1;
    private int mEntityId;

    private byte[] mCmsMkConf;
    private byte[] mCmsSkConf;

    private byte[] mCmsMkMak;
    private byte[] mCmsSkMak;

    private byte[] mCmsMpaId;

    private byte[] mRnsMsg;
    private byte[] mM2C;

    private String mTransportKey;
    private String mRgk;
    private int mHsmMode;

    /**
     * Only the entity id is set. The byte and string fields stay null, the HSM mode stays 0, and
     * the id stays -1, so a write leaves _id out.
     */
    public CBPSecureSessionDataType(int entityId) {
        mEntityId = entityId;
    }

    public CBPSecureSessionDataType(Context context, int entityId) {
        // Sorting by _id descending means moveToFirst lands on the row with the highest _id for
        // this entity.
        Cursor cursor = context.getContentResolver().query(CBPSecureSessionColumns.CONTENT_URI, null,
                new StringBuilder().append("entity_id").append('=').append(entityId).toString(),
                null, new StringBuilder().append("_id").append(" DESC").toString());
        // The entity id is set before init so it survives when no row exists. When a row is found,
        // init overwrites it with the same value from entity_id.
        mEntityId = entityId;
        // On an empty result init reads nothing, which leaves a record that isInited reports as
        // false.
        cursor.moveToFirst();
        init(cursor);
        cursor.close();
    }

    public CBPSecureSessionDataType(Cursor cursor) {
        // A cursor-built instance takes entity_id from the row. If the cursor is past its end, the
        // entity id stays 0 and the id stays -1.
        init(cursor);
    }

    @Override
    public Uri getContentUri() {
        return CBPSecureSessionColumns.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        if (mId != -1) {
            cv.put("_id", mId);
        }

        cv.put("cms_mpa_id", mCmsMpaId);

        cv.put("cms_mk_conf", mCmsMkConf);
        cv.put("cms_mk_mak", mCmsMkMak);
        cv.put("cms_sk_conf", mCmsSkConf);
        cv.put("cms_sk_mak", mCmsSkMak);

        cv.put("rns_msg", mRnsMsg);
        cv.put("m2c", mM2C);

        // entity_id is written on every save, including for bare instances that hold only an
        // entity id.
        cv.put("entity_id", mEntityId);
        cv.put("transport_key", mTransportKey);
        cv.put("rgk", mRgk);
        cv.put("hsm_mode", mHsmMode);

        return cv;
    }

    @Override
    public void update(Context context) {
        String where = new StringBuilder().append("_id")
                .append('=')
                .append(mId)
                .toString();

        Cursor cursor = context.getContentResolver().query(getContentUri(), null, where, null, null);
        cursor.moveToFirst();
        init(cursor);
        cursor.close();
    }

    private void init(Cursor cursor) {
        // The guard skips all reads when the cursor has no current row, leaving the fields as they
        // were.
        if (!cursor.isAfterLast()) {
            setCmsMpaId(cursor.getBlob(cursor.getColumnIndex("cms_mpa_id")));
            setCmsMkMak(cursor.getBlob(cursor.getColumnIndex("cms_mk_mak")));
            setCmsMkConf(cursor.getBlob(cursor.getColumnIndex("cms_mk_conf")));
            setCmsSkMak(cursor.getBlob(cursor.getColumnIndex("cms_sk_mak")));
            setCmsSkConf(cursor.getBlob(cursor.getColumnIndex("cms_sk_conf")));
            setRnsMsg(cursor.getBlob(cursor.getColumnIndex("rns_msg")));
            setM2C(cursor.getBlob(cursor.getColumnIndex("m2c")));

            setId(cursor.getInt(cursor.getColumnIndex("_id")));

            setEntityId(cursor.getInt(cursor.getColumnIndex("entity_id")));
            setTransportKey(cursor.getString(cursor.getColumnIndex("transport_key")));
            setRgk(cursor.getString(cursor.getColumnIndex("rgk")));
            setHsmMode(cursor.getInt(cursor.getColumnIndex("hsm_mode")));
        }
    }

    public void setEntityId(int entityId) {
        mEntityId = entityId;
    }

    public void setCmsMkConf(byte[] cmsMkConf) {
        mCmsMkConf = cmsMkConf;
    }

    public void setCmsMkMak(byte[] cmsMkMak) {
        mCmsMkMak = cmsMkMak;
    }

    public void setCmsSkConf(byte[] cmsSkConf) {
        mCmsSkConf = cmsSkConf;
    }

    public void setCmsSkMak(byte[] cmsSkMak) {
        mCmsSkMak = cmsSkMak;
    }

    public void setCmsMpaId(byte[] cmsMpaId) {
        mCmsMpaId = cmsMpaId;
    }

    public void setRnsMsg(byte[] rnsMsg) {
        mRnsMsg = rnsMsg;
    }

    public void setM2C(byte[] m2c) {
        mM2C = m2c;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public byte[] getRnsMsg() {
        return mRnsMsg;
    }

    public byte[] getCmsMkMak() {
        return mCmsMkMak;
    }

    public byte[] getCmsMkConf() {
        return mCmsMkConf;
    }

    public byte[] getCmsMpaId() {
        return mCmsMpaId;
    }

    public byte[] getCmsSkConf() {
        return mCmsSkConf;
    }

    public byte[] getCmsSkMak() {
        return mCmsSkMak;
    }

    public byte[] getM2C() {
        return mM2C;
    }

    public String getTransportKey() {
        return mTransportKey;
    }

    public void setTransportKey(String transportKey) {
        mTransportKey = transportKey;
    }

    public String getRgk() {
        return mRgk;
    }

    public void setRgk(String rgk) {
        mRgk = rgk;
    }

    public int getHsmMode() {
        return mHsmMode;
    }

    public void setHsmMode(int hsmMode) {
        mHsmMode = hsmMode;
    }

    /**
     * This is true only when cms_mk_conf, cms_mk_mak and cms_mpa_id are all non-null. The cms_sk_*
     * fields, rns_msg and m2c are not checked, and a zero-length array still counts as set.
     */
    public boolean isInited() {
        return mCmsMkConf != null && mCmsMkMak != null && mCmsMpaId != null;
    }

    public int getEntityId() {
        return mEntityId;
    }
}
