/*
 * Holds the wallet service's saved settings as a single row with _id 1, read from and written to a
 * content provider. The Context constructor and update(Context) query that row and hand the cursor
 * to init, which copies each column into a field. getContentValues turns the fields back into
 * columns for saving. Separately, static fields keep a retry timeout shared by every instance and
 * never stored: updateTimeout grows it step by step up to a cap, and resetTimeoutState drops it
 * back to the start.
 */
package com.ixnebex.mobilewallet.types.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixnebex.mobilewallet.content.columns.ServiceStateColumns;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.TimeoutState;

import java.util.concurrent.TimeUnit;

public class ServiceStateType implements DataType {

    /**
     * Every row written by getContentValues carries this id and both loaders select it, so the
     * table is used as one settings row.
     */
    private static final int DEFAULT_ID = 1;
    private static final Uri CONTENT_URI = ServiceStateColumns.CONTENT_URI;

    /**
     * Static, so one backoff sequence is shared by all instances and lost when the process ends;
     * neither field goes into getContentValues.
     */
    private static long sCurrentTimeout;
    private static long sPreviousTimeout;

    private boolean mActive;

    /**
     * Keeps this value when no stored row was found, since init then leaves fields untouched.
     */
    private TimeoutState mTimeoutState = TimeoutState.VERY_LONG_PASSIVE;
    private String mTimeoutIntervals;

    private String mWalletPasswd;
    private String mWalletToken;
    private String mTempToken;

    private boolean mNeedOpenSeConnection;

    private String mWalletsAlias;

    /**
     * The deprecated fields below are still read in init and written in getContentValues, so their
     * columns must stay in the table.
     */
    @Deprecated
    private int mApduPort;
    @Deprecated
    private String mApduHost;

    @Deprecated
    private String mAppletId;

    @Deprecated
    private boolean mSocketEvents;

    private String mCplc;
    private String mSecureElementAlias;

    private String mGcmToken;
    private String mGcmClientUid;
    private int mGcmUpdateState;

    /**
     * Both timeouts start at 1000 ms; updateTimeout never lets the current value pass the one-hour
     * cap below.
     */
    private static final long DEFAULT_TIMEOUT_STATE = TimeUnit.SECONDS.toMillis(1);
    private static final long TIMEOUT_RESTORATION_LIMIT = TimeUnit.HOURS.toMillis(1);

    /**
     * Values meant for mGcmUpdateState; its setter accepts any int and does not check against
     * them.
     */
    public static final int GCM_UPDATE_STATE_DEFAULT = 0x00;
    public static final int GCM_UPDATE_STATE_PROGRESS = 0x01;
    public static final int GCM_UPDATE_STATE_UPDATED = 0x02;

    static {
        sCurrentTimeout = DEFAULT_TIMEOUT_STATE;
        sPreviousTimeout = DEFAULT_TIMEOUT_STATE;
    }

    public ServiceStateType() {
    }

    /**
     * Loads the stored row; if the query finds none, every field keeps its default because init
     * checks isAfterLast.
     */
    public ServiceStateType(Context context) {
        final String selection = "_id=" + DEFAULT_ID;
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, selection, null, null);
        // On an empty cursor this returns false and leaves the position after the last row, which
        // is the case init tests for.
        cursor.moveToFirst();
        init(cursor);
        cursor.close();
    }

    /**
     * Reads whatever row the cursor is on now; the caller must have positioned it and is left to
     * close it.
     */
    public ServiceStateType(Cursor cursor) {
        init(cursor);
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // Fixed id, so saving always targets the single settings row.
        values.put("_id", DEFAULT_ID);
        // Booleans are stored as 1 or 0; init treats only 1 as true.
        values.put("active", mActive ? 1 : 0);
        values.put("need_se_connection", mNeedOpenSeConnection ? 1 : 0);
        values.put("socket_events", mSocketEvents ? 1 : 0);
        values.put("timeout_interval", mTimeoutIntervals);
        // Stores the state's numeric timeout; init maps it back with TimeoutState.find.
        values.put("timeout_mode", mTimeoutState.getTimeout());
        values.put("wallet_passwd", mWalletPasswd);
        values.put("wallet_token", mWalletToken);
        values.put("applet_id", mAppletId);
        values.put("wallet_temp_token", mTempToken);
        values.put("apdu_port", mApduPort);
        values.put("apdu_host", mApduHost);
        values.put("wallets_alias", mWalletsAlias);
        values.put("cplc", mCplc);
        values.put("secure_element_alias", mSecureElementAlias);
        values.put("gcm_token", mGcmToken);
        values.put("gcm_client_uid", mGcmClientUid);
        values.put("gcm_update_state", mGcmUpdateState);

        return values;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        this.mActive = active;
    }

    @Override
    public void update(Context context) {
        // Same query as the Context constructor: refreshes this object from the stored row,
        // keeping current field values if the row is missing.
        final String selection = "_id=" + DEFAULT_ID;
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, selection, null, null);
        cursor.moveToFirst();
        init(cursor);
        cursor.close();
    }

    private void init(Cursor cursor) {
        if (!cursor.isAfterLast()) {
            // Any stored value other than 1 reads as false.
            mActive = cursor.getInt(cursor.getColumnIndex("active")) == 1;
            long modeAsLong = cursor.getLong(cursor.getColumnIndex("timeout_mode"));
            mTimeoutState = TimeoutState.find(modeAsLong);
            mTimeoutIntervals = cursor.getString(cursor.getColumnIndex("timeout_interval"));
            mWalletPasswd = cursor.getString(cursor.getColumnIndex("wallet_passwd"));
            mWalletToken = cursor.getString(cursor.getColumnIndex("wallet_token"));
            mTempToken = cursor.getString(cursor.getColumnIndex("wallet_temp_token"));
            mWalletsAlias = cursor.getString(cursor.getColumnIndex("wallets_alias"));
            mApduPort = cursor.getInt(cursor.getColumnIndex("apdu_port"));
            mApduHost = cursor.getString(cursor.getColumnIndex("apdu_host"));
            mAppletId = cursor.getString(cursor.getColumnIndex("applet_id"));
            mSocketEvents = cursor.getInt(cursor.getColumnIndex("socket_events")) == 1;
            mCplc = cursor.getString(cursor.getColumnIndex("cplc"));
            mSecureElementAlias = cursor.getString(cursor.getColumnIndex("secure_element_alias"));
            mNeedOpenSeConnection = cursor.getInt(cursor.getColumnIndex("need_se_connection")) == 1;
            mGcmToken = cursor.getString(cursor.getColumnIndex("gcm_token"));
            mGcmClientUid = cursor.getString(cursor.getColumnIndex("gcm_client_uid"));
            mGcmUpdateState = cursor.getInt(cursor.getColumnIndex("gcm_update_state"));
        }
    }

    public void setWalletToken(String walletToken) {
        this.mWalletToken = walletToken;
    }

    public void setWalletPasswd(String walletPasswd) {
        this.mWalletPasswd = walletPasswd;
    }

    public String getWalletPasswd() {
        return mWalletPasswd;
    }

    public String getWalletToken() {
        return mWalletToken;
    }

    public String getAppletId() {
        return mAppletId;
    }

    public void setAppletId(String appletId) {
        this.mAppletId = appletId;
    }

    public boolean isNeedOpenSeConnection() {
        return mNeedOpenSeConnection;
    }

    public void setNeedOpenSeConnection(boolean needOpenSeConnection) {
        this.mNeedOpenSeConnection = needOpenSeConnection;
    }

    /**
     * Grows the shared backoff Fibonacci-style: the new timeout is current plus previous, capped
     * at one hour. Starting from 1000/1000 ms, successive calls return 2000, 3000, 5000, 8000 ms
     * and so on until 3,600,000 ms, after which every call returns the cap.
     */
    public static long updateTimeout() {
        // Saved first so the old current value becomes the next previous value.
        final long temp = sCurrentTimeout;
        sCurrentTimeout = Math.min(sCurrentTimeout + sPreviousTimeout, TIMEOUT_RESTORATION_LIMIT);
        sPreviousTimeout = temp;

        return sCurrentTimeout;
    }

    /**
     * Restarts the sequence, so the next updateTimeout returns 2000 ms.
     */
    public static void resetTimeoutState() {
        sPreviousTimeout = DEFAULT_TIMEOUT_STATE;
        sCurrentTimeout = DEFAULT_TIMEOUT_STATE;
    }

    public static long getCurrentTimeout() {
        return sCurrentTimeout;
    }

    public boolean isSocketEvents() {
        return mSocketEvents;
    }

    public void setSocketEvents(boolean socketEvents) {
        mSocketEvents = socketEvents;
    }

    public String getTimeoutIntervals() {
        return mTimeoutIntervals;
    }

    public void setTimeoutIntervals(String intervals) {
        this.mTimeoutIntervals = intervals;
    }

    public TimeoutState getTimeoutState() {
        return mTimeoutState;
    }

    public void setTimeoutState(TimeoutState timeoutState) {
        this.mTimeoutState = timeoutState;
    }

    public void setTempToken(String walletToken) {
        this.mTempToken = walletToken;
    }

    public String getTempToken() {
        // A null or empty temporary token is replaced by a fixed constant string, so callers never
        // get null here; the field itself is unchanged.
        return TextUtils.isEmpty(mTempToken) ? "00000000-0000-0000-0000-000000000000" : mTempToken;
    }

    public int getApduPort() {
        return mApduPort;
    }

    public void setApduPort(int apduPort) {
        this.mApduPort = apduPort;
    }

    public String getApduHost() {
        return mApduHost;
    }

    public void setApduHost(String apduHost) {
        this.mApduHost = apduHost;
    }

    public String getWalletsAlias() {
        return mWalletsAlias;
    }

    public void setWalletsAlias(String walletsAlias) {
        this.mWalletsAlias = walletsAlias;
    }

    public String getCplc() {
        return mCplc;
    }

    public void setCplc(String cplc) {
        this.mCplc = cplc;
    }

    public String getSecureElementAlias() {
        return mSecureElementAlias;
    }

    public void setSecureElementAlias(String secureElementAlias) {
        this.mSecureElementAlias = secureElementAlias;
    }

    public String getGcmToken() {
        return mGcmToken;
    }

    public void setGcmToken(String gcmToken) {
        this.mGcmToken = gcmToken;
    }

    public String getGcmClientUid() {
        return mGcmClientUid;
    }

    public void setGcmClientUid(String gcmClientUid) {
        this.mGcmClientUid = gcmClientUid;
    }

    public int getGcmUpdateState() {
        return mGcmUpdateState;
    }

    public void setGcmUpdateState(int gcmUpdateState) {
        this.mGcmUpdateState = gcmUpdateState;
    }
}
