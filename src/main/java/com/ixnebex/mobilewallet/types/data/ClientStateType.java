/*
 * Holds one client-state row of the wallet: the registration and blocked states as integer codes,
 * the blocking and activation times, validation statuses, email and SMS codes, and two sets of
 * service-provider ids stored as JSON text. The constructors and update fill the fields from a
 * Cursor through init, which maps each stored code back to its enum with find. getContentValues
 * turns the fields back into values under the same column names. Setters change only the fields,
 * and nothing here writes them back, so a caller must store getContentValues at getContentUri.
 */
package com.ixnebex.mobilewallet.types.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixnebex.mobilewallet.content.columns.entity.wallet.ClientStateColumns;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public class ClientStateType implements DataType {
    private static final Uri CONTENT_URI = ClientStateColumns.CONTENT_URI;

    /**
     * Codes 0 to 7 are stored in the "active" column; find maps a stored code back and throws
     * IllegalArgumentException for any other value, so a bad stored code makes init fail.
     */
    public enum RegistrationState {
        DEFAULT(0),
        ACTIVE(1),
        RESTORATION_STATE_CHECKED(2),
        REQUESTED(3),
        CLIENT_INFO_CHECKED(4),
        SE_AUDITED(5),
        SIM_VALIDATED(6),
        SE_PREPARED(7);

        private int mCode;

        RegistrationState(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }

        public static RegistrationState find(int code) {
            for (RegistrationState val : values()) {
                if (val.getCode() == code) {
                    return val;
                }
            }
            throw new IllegalArgumentException("unknown registration state code: " + code);
        }
    }

    /**
     * Uses the same code-to-enum lookup as RegistrationState, with codes 0 to 6; no field of this
     * class holds this type.
     */
    public enum WalletRestorationState {
        DEFAULT(0),
        RESTORE_WALLET(1),
        CLIENT_INFO_CHECKED(2),
        SMS_DELIVERED(3),
        MSISDN_VALIDATED(4),
        WALLET_READY_TO_RESTORE(5),
        BLOCKED(6);

        private int mCode;

        WalletRestorationState(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }

        public static WalletRestorationState find(int code) {
            for (WalletRestorationState val : values()) {
                if (val.getCode() == code) {
                    return val;
                }
            }
            throw new IllegalArgumentException("unknown restoration state code: " + code);
        }
    }

    /**
     * Codes are 0 and 2 to 5, with no constant for 1, so find(1) throws IllegalArgumentException
     * like any other unlisted code.
     */
    public enum WalletBlockedState {
        DEFAULT(0),
        TEMPORARY_KEY_WORD(2),
        TEMPORARY_KEY_WORD_TMP(3),
        TEMPORARY_PASSWD_TMP(4),
        BLOCKED(5);

        private int mCode;

        WalletBlockedState(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }

        public static WalletBlockedState find(int code) {
            for (WalletBlockedState val : values()) {
                if (val.getCode() == code) {
                    return val;
                }
            }
            throw new IllegalArgumentException("unknown blocked state code: " + code);
        }
    }

    /**
     * Codes 0 to 3 with the same lookup scheme; no field of this class holds this type.
     */
    public enum SynchronizationState {
        DEFAULT(0),
        SYNCHRONIZATION_STARTED(1),
        SYNCHRONIZED(2),
        SYNCHRONIZATION_FINISHED_LOAD_ARCHIVE_OFFERS(3);

        private int mCode;

        SynchronizationState(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }

        public static SynchronizationState find(int code) {
            for (SynchronizationState val : values()) {
                if (val.getCode() == code) {
                    return val;
                }
            }
            throw new IllegalArgumentException("unknown synchronization state code: " + code);
        }
    }

    /**
     * These defaults stay in place for an object built with no row, and for any object whose init
     * found no current row.
     */
    private RegistrationState mRegistrationState = RegistrationState.DEFAULT;
    private WalletBlockedState mBlockedState = WalletBlockedState.DEFAULT;
    private long mBlockedUntil;
    private long mActivationDate;
    /**
     * Both sets hold provider ids as decimal strings, so id 42 is kept as "42", and both are saved
     * as JSON arrays.
     */
    private Set<String> mSpIdentificationAvailableList = new HashSet<>();
    private Set<String> mSpIdentificationReadyList = new HashSet<>();
    /**
     * -1 marks an object not yet loaded from a row; while it stays -1, getContentValues leaves _id
     * out.
     */
    private int mId = -1;
    private int mEntityId;
    private String mMsisdnValidationStatus;
    private String mEmailValidationStatus;
    private String mClientEmail;
    private String mSmsCode;
    private String mSmsCheckCode;

    public ClientStateType() { }

    public ClientStateType(int entityId, Context context) {
        mEntityId = entityId;
        // The selection is built by string concatenation, so entity 5 gives entity_id=5; only the
        // first matching row is read.
        String where = "entity_id=" + mEntityId;
        Cursor cursor = context.getContentResolver().query(
            CONTENT_URI,
            null,
            where,
            null,
            null);
        // On an empty result moveToFirst leaves the cursor after the last row, so init changes
        // nothing and only mEntityId ends up set.
        cursor.moveToFirst();
        init(cursor);
        cursor.close();
    }

    /**
     * Reads whatever row the cursor is on now, so the caller must position it first; this
     * constructor does not close the cursor.
     */
    public ClientStateType(Cursor cursor) {
        init(cursor);
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // The registration state is written under the "active" column as its numeric code,
        // matching what init reads back.
        values.put("active", mRegistrationState.getCode());
        values.put("blocked_state", mBlockedState.getCode());
        values.put("blocked_until", mBlockedUntil);
        values.put("activationDate", mActivationDate);
        // Both sets are written as JSON text, for example {"3","7"} becomes an array such as
        // ["3","7"], which the setters below parse back.
        values.put("sp_identification_available",
                GsonInstance.getGson().toJson(mSpIdentificationAvailableList));
        values.put("sp_identification_ready",
                GsonInstance.getGson().toJson(mSpIdentificationReadyList));
        // While the object has no loaded row, _id is left out, so the id column is not set from
        // this object.
        if (mId != -1) {
            values.put("_id", mId);
        }
        values.put("entity_id", mEntityId);
        values.put("msisdn_validation_status", mMsisdnValidationStatus);
        values.put("email_validation_status", mEmailValidationStatus);
        values.put("wallet_email", mClientEmail);
        values.put("sms_code", mSmsCode);
        values.put("sms_check_code", mSmsCheckCode);
        return values;
    }

    @Override
    public Uri getContentUri() {
        return CONTENT_URI;
    }

    /**
     * True only for ACTIVE (code 1); a later step such as SE_PREPARED (code 7) still gives false.
     */
    public boolean isActive() {
        return mRegistrationState == RegistrationState.ACTIVE;
    }

    public WalletBlockedState getBlockedState() {
        return mBlockedState;
    }

    public void setBlockedState(WalletBlockedState blockedState) {
        mBlockedState = blockedState;
    }

    public long getBlockedUntil() {
        return mBlockedUntil;
    }

    public void setBlockedUntil(long blockedUntil) {
        mBlockedUntil = blockedUntil;
    }

    @Override
    public void update(Context context) {
        // Reloads by _id rather than entity_id, so it relies on mId set by an earlier load; with
        // mId still -1 it queries for _id=-1.
        String where = "_id=" + mId;
        Cursor cursor = context.getContentResolver().query(
            CONTENT_URI,
            null,
            where,
            null,
            null);
        // If no row matches, init sees the cursor after the last row and every field keeps its
        // current value.
        cursor.moveToFirst();
        init(cursor);
        cursor.close();
    }

    public String getMsisdnValidationStatus() {
        return mMsisdnValidationStatus;
    }

    public void setMsisdnValidationStatus(String msisdnValidationStatus) {
        mMsisdnValidationStatus = msisdnValidationStatus;
    }

    public String getEmailValidationStatus() {
        return mEmailValidationStatus;
    }

    public void setEmailValidationStatus(String emailValidationStatus) {
        mEmailValidationStatus = emailValidationStatus;
    }

    private void init(Cursor cursor) {
        // Skipped when there is no current row, leaving every field as it was.
        if (!cursor.isAfterLast()) {
            // An unknown code makes find throw here or on the next step, stopping init partway and
            // leaving the later fields unread.
            mRegistrationState = RegistrationState.find(cursor.getInt(cursor.
                    getColumnIndex("active")));
            mBlockedState = WalletBlockedState.find(cursor.getInt(cursor.
                    getColumnIndex("blocked_state")));
            mBlockedUntil = cursor.getLong(cursor.
                    getColumnIndex("blocked_until"));
            mMsisdnValidationStatus = cursor.getString(cursor.
                    getColumnIndex("msisdn_validation_status"));
            mEmailValidationStatus = cursor.getString(cursor.
                    getColumnIndex("email_validation_status"));
            mActivationDate = cursor.getLong(cursor.
                    getColumnIndex("activationDate"));
            // A null JSON column keeps the existing set; any other value replaces the set
            // entirely.
            setIdentificationAvailabilitySpList(cursor.getString(cursor.
                    getColumnIndex("sp_identification_available")));
            setIdentificationReadySpList(cursor.getString(cursor.
                    getColumnIndex("sp_identification_ready")));
            mId = cursor.getInt(cursor.getColumnIndex("_id"));
            mEntityId = cursor.getInt(cursor.getColumnIndex("entity_id"));
            mClientEmail = cursor.getString(cursor.getColumnIndex("wallet_email"));
            mSmsCode = cursor.getString(cursor.getColumnIndex("sms_code"));
            mSmsCheckCode = cursor.getString(cursor.getColumnIndex("sms_check_code"));
        }
    }

    public RegistrationState getRegistrationState() {
        return mRegistrationState;
    }

    public void setRegistrationState(RegistrationState registrationState) {
        mRegistrationState = registrationState;
    }

    public void setActivationDate(long activationDate) {
        mActivationDate = activationDate;
    }

    public long getActivationDate() {
        return mActivationDate;
    }

    public boolean isSpIdentificationAvailable(long serviceId) {
        for (String service : mSpIdentificationAvailableList) {
            // One operand is a primitive long, so the Long is unboxed and compared by value: with
            // {"42"}, serviceId 42 gives true. An element that is not a decimal number throws
            // NumberFormatException.
            if (Long.valueOf(service) == serviceId) {
                return true;
            }
        }
        return false;
    }

    public void resetIdentificationAvailabilitySpList() {
        mSpIdentificationAvailableList.clear();
    }

    /**
     * Replaces the whole set with the parsed one, so ["3","7"] gives {"3","7"} and drops any
     * earlier ids.
     */
    public void setIdentificationAvailabilitySpList(String jsonSpSet) {
        if (jsonSpSet != null) {
            // The TypeToken keeps the generic type so that Gson builds a HashSet of strings.
            Type hashSetType = new TypeToken<HashSet<String>>() {}.getType();
            mSpIdentificationAvailableList = GsonInstance.getGson().fromJson(jsonSpSet, hashSetType);
        }
    }

    public void setIdentificationReadySpList(String jsonSpSet) {
        if (jsonSpSet != null) {
            Type hashSetType = new TypeToken<HashSet<String>>() {
            }.getType();
            mSpIdentificationReadyList = GsonInstance.getGson().fromJson(jsonSpSet, hashSetType);
        }
    }

    /**
     * Works on the decimal form of the id, the same form that isSpIdentificationAvailable parses.
     * Adding an id already present, or removing one that is absent, leaves the set unchanged.
     */
    public void changeIdentificationAvailabilityForSp(long spId, boolean isAvailable) {
        if (isAvailable) {
            mSpIdentificationAvailableList.add(Long.toString(spId));
        } else {
            mSpIdentificationAvailableList.remove(Long.toString(spId));
        }
    }

    /**
     * Returns the field itself, so a caller's changes alter this object's set and what
     * getContentValues writes.
     */
    public Set<String> getSpIdentificationReadyList() {
        return mSpIdentificationReadyList;
    }

    public boolean isSpIdentificationReady(long serviceId) {
        for (String service : mSpIdentificationReadyList) {
            // Compares by value after unboxing, as in isSpIdentificationAvailable; a non-numeric
            // element throws NumberFormatException.
            if (Long.valueOf(service) == serviceId) {
                return true;
            }
        }
        return false;
    }

    /**
     * With isAvailable true, spId 9 adds "9"; with it false, "9" is removed. Duplicates are
     * ignored by the set.
     */
    public void changeIdentificationReadyStateForSp(long spId, boolean isAvailable) {
        if (isAvailable) {
            mSpIdentificationReadyList.add(Long.toString(spId));
        } else {
            mSpIdentificationReadyList.remove(Long.toString(spId));
        }
    }

    public String getClientEmail() {
        return mClientEmail;
    }

    public void setClientEmail(String clientEmail) {
        mClientEmail = clientEmail;
    }

    public String getSmsCode() {
        return mSmsCode;
    }

    public void setSmsCode(String smsCode) {
        mSmsCode = smsCode;
    }

    public String getSmsCheckCode() {
        return mSmsCheckCode;
    }

    public void setSmsCheckCode(String smsCheckCode) {
        mSmsCheckCode = smsCheckCode;
    }

    public void setEntityId(int entityId) {
        mEntityId = entityId;
    }

    public int getId() {
        return mId;
    }
}
