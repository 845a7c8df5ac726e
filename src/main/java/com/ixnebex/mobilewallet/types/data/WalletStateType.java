/*
 * Holds the wallet-state row with id 1, read through the content resolver. For a card slot and a
 * Mifare slot separately, it records the default service reference, the active service reference
 * and the state of the default. The constructor and update() both query that row and copy its
 * columns into the fields through init(). Callers then change the fields with the setters or the
 * ProductInfoType helpers, and write them back with getContentValues() at getContentUri(). Each
 * helper goes to the Mifare fields when ProductInfoType.isMifare is true, else to the card fields
 * when isCard is true, and else does nothing.
 */
package com.ixnebex.mobilewallet.types.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.ixnebex.mobilewallet.content.columns.WalletStateColumns;
import com.ixnebex.mobilewallet.types.DataType;

public class WalletStateType implements DataType {

    /**
     * These are the state codes kept in default_card_state and default_mifare_state;
     * hasDefaultProduct does not count a slot whose state is DEFAULT_PENDING.
     */
    public static final int DEFAULT_SUCCESS = 0;
    public static final int DEFAULT_ACTIVATION_FAILED = 1;
    public static final int DEFAULT_PENDING = 2;
    public static final int DEFAULT_DEACTIVATION_FAILED = 3;

    /**
     * Both queries select only this id and getContentValues always writes it, so the table is
     * handled as one single-row record.
     */
    private static final int DEFAULT_ID = 1;

    private static final Uri CONTENT_URI = WalletStateColumns.CONTENT_URI;

    private String mDefaultCard;
    private String mDefaultMifare;

    private int mDefaultCardState;
    private int mDefaultMifareState;

    private String mActiveCard;
    private String mActiveMifare;

    public WalletStateType(Context context) {
        String where = BaseColumns._ID + '=' + DEFAULT_ID;
        // If no row with id 1 exists, the cursor is empty, moveToFirst fails, and isAfterLast in
        // init is true. The fields then keep their current values: null references and 0 states (0
        // equals DEFAULT_SUCCESS) on a new object.
        Cursor data = context.getContentResolver().query(CONTENT_URI, null, where, null, null);
        data.moveToFirst();
        init(data);
        data.close();
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // Putting the fixed id into the values makes every write target the same single row.
        values.put(BaseColumns._ID, DEFAULT_ID);
        values.put("default_card", mDefaultCard);
        values.put("default_mifare", mDefaultMifare);
        values.put("default_card_state", mDefaultCardState);
        values.put("default_mifare_state", mDefaultMifareState);
        values.put("active_card", mActiveCard);
        values.put("active_mifare", mActiveMifare);
        return values;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    public void update(Context context) {
        String where = BaseColumns._ID + '=' + DEFAULT_ID;
        Cursor data = context.getContentResolver().query(CONTENT_URI, null, where, null, null);
        data.moveToFirst();
        init(data);
        data.close();
    }

    private void init(Cursor data) {
        // Columns are looked up by name, so the stored table must use exactly these six column
        // names.
        if (!data.isAfterLast()) {
            mDefaultCard = data.getString(data.getColumnIndex("default_card"));
            mDefaultMifare = data.getString(data.getColumnIndex("default_mifare"));
            mDefaultCardState = data.getInt(data.getColumnIndex("default_card_state"));
            mDefaultMifareState = data.getInt(data.getColumnIndex("default_mifare_state"));
            mActiveCard = data.getString(data.getColumnIndex("active_card"));
            mActiveMifare = data.getString(data.getColumnIndex("active_mifare"));
        }
    }

    public String getDefaultCard() {
        return mDefaultCard;
    }

    public void setDefaultCard(String defaultCard) {
        mDefaultCard = defaultCard;
    }

    public String getDefaultMifare() {
        return mDefaultMifare;
    }

    public void setDefaultMifare(String defaultMifare) {
        mDefaultMifare = defaultMifare;
    }

    public int getDefaultCardState() {
        return mDefaultCardState;
    }

    public int getDefaultMifareState() {
        return mDefaultMifareState;
    }

    public void setDefaultCardState(int defaultCardState) {
        mDefaultCardState = defaultCardState;
    }

    public void setDefaultMifareState(int defaultMifareState) {
        mDefaultMifareState = defaultMifareState;
    }

    public String getActiveCard() {
        return mActiveCard;
    }

    public void setActiveCard(String activeCard) {
        mActiveCard = activeCard;
    }

    public String getActiveMifare() {
        return mActiveMifare;
    }

    public void setActiveMifare(String activeMifare) {
        mActiveMifare = activeMifare;
    }

    public boolean hasDefaultProduct() {
        // && binds tighter than ||, so a default exists if either slot has a non-empty reference
        // whose state is not DEFAULT_PENDING. For example, card "A" in state DEFAULT_PENDING with
        // a null Mifare gives false, while card "A" in state DEFAULT_ACTIVATION_FAILED gives true.
        return !TextUtils.isEmpty(mDefaultCard)
                && getDefaultCardState() != DEFAULT_PENDING
                || !TextUtils.isEmpty(mDefaultMifare)
                && getDefaultMifareState() != DEFAULT_PENDING;
    }

    /**
     * Only the reference is cleared; the slot's state keeps its last value until
     * setDefaultServiceState changes it.
     */
    public void removeDefaultService(ProductInfoType currentDefaultProduct) {
        if (ProductInfoType.isMifare(currentDefaultProduct)) {
            setDefaultMifare(null);
        } else if (ProductInfoType.isCard(currentDefaultProduct)) {
            setDefaultCard(null);
        }
    }

    public void setDefaultService(ProductInfoType slotInfo) {
        if (ProductInfoType.isMifare(slotInfo)) {
            setDefaultMifare(slotInfo.getServiceReference());
        } else if (ProductInfoType.isCard(slotInfo)) {
            setDefaultCard(slotInfo.getServiceReference());
        }
    }

    public void setDefaultServiceState(ProductInfoType slotInfo, int serviceState) {
        if (ProductInfoType.isMifare(slotInfo)) {
            setDefaultMifareState(serviceState);
        } else if (ProductInfoType.isCard(slotInfo)) {
            setDefaultCardState(serviceState);
        }
    }

    public void setActiveService(ProductInfoType slotInfo) {
        if (ProductInfoType.isMifare(slotInfo)) {
            setActiveMifare(slotInfo.getServiceReference());
        } else if (ProductInfoType.isCard(slotInfo)) {
            setActiveCard(slotInfo.getServiceReference());
        }
    }

    public void removeActiveService(ProductInfoType slotInfo) {
        if (ProductInfoType.isMifare(slotInfo)) {
            setActiveMifare(null);
        } else if (ProductInfoType.isCard(slotInfo)) {
            setActiveCard(null);
        }
    }

    /**
     * A product that is neither Mifare nor card reads as DEFAULT_SUCCESS here, and as null in
     * getDefaultService and getActiveService.
     */
    public int getDefaultServiceState(ProductInfoType slotInfo) {
        return ProductInfoType.isMifare(slotInfo) ? getDefaultMifareState() :
            (ProductInfoType.isCard(slotInfo) ? getDefaultCardState() : DEFAULT_SUCCESS);
    }

    public String getDefaultService(ProductInfoType slotInfo) {
        return ProductInfoType.isMifare(slotInfo) ? getDefaultMifare() :
                (ProductInfoType.isCard(slotInfo) ? getDefaultCard() : null);
    }

    public String getActiveService(ProductInfoType slotInfo) {
        return ProductInfoType.isMifare(slotInfo) ? getActiveMifare() :
                (ProductInfoType.isCard(slotInfo) ? getActiveCard() : null);
    }
}
