/*
 * Holds one stored test case and maps it to and from content-provider rows. Each case has an
 * action with its expected result, state, fail state and meta keys, plus a filter and a validator
 * id. init copies the cursor's current row into the fields, getContentValues builds the row to
 * save, and update re-reads the row whose _id matches mId. An id of -1 marks an object not yet
 * loaded from storage.
 */
package com.ixnebex.mobilewallet.types.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixnebex.mobilewallet.content.columns.TestDataColumns;
import com.ixnebex.mobilewallet.types.DataType;

public class TestDataType implements DataType {

    /**
     * Marker meaning no stored id yet; getContentValues tests against it and update uses mId
     * directly.
     */
    private int DEFAULT_ID = -1;

    /**
     * Set only by init from the _id column; there is no setter, so a new object keeps -1 until
     * loaded.
     */
    private int mId = DEFAULT_ID;

    private String mAction;
    private String mExpectedResult;
    private String mUid;
    private String mFilter;
    private int mValidatorId;
    private String mExpectedState;
    private String mExpectedFailState;
    private String mExpectedMetaKeys;

    public TestDataType() {
        /*do nothing*/
    }

    /**
     * Reads the cursor's current row; the caller positions the cursor and closes it.
     */
    public TestDataType(Cursor cursor) {
        init(cursor);
    }
    
    private void init(Cursor cursor) {
	// An empty cursor, or one past its last row, leaves all fields unchanged, so mId stays -1 for
	// a fresh object.
	if (!cursor.isAfterLast()) {
	    mId = cursor.getInt(cursor.getColumnIndex("_id"));
	    mUid = cursor.getString(cursor.getColumnIndex("uid"));
	    mExpectedResult = cursor.getString(cursor.getColumnIndex("expected_result"));
	    mAction = cursor.getString(cursor.getColumnIndex("action"));
            mFilter = cursor.getString(cursor.getColumnIndex("filter"));
            mValidatorId = cursor.getInt(cursor.getColumnIndex("validator"));
            mExpectedState = cursor.getString(cursor.getColumnIndex("expected_state"));
            mExpectedFailState = cursor.getString(cursor.getColumnIndex("expected_fail_state"));
            mExpectedMetaKeys = cursor.getString(cursor.getColumnIndex("expected_meta"));
	}
    }

    @Override
    public Uri getContentUri() {
        return TestDataColumns.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("action", mAction);
        values.put("expected_result", mExpectedResult);
        values.put("uid", mUid);
        values.put("filter", mFilter);
        values.put("validator", mValidatorId);
        values.put("expected_state", mExpectedState);
        values.put("expected_fail_state", mExpectedFailState);
        values.put("expected_meta", mExpectedMetaKeys);
        // The _id column is added only once an id is known. A new object's values carry no id,
        // while a loaded one's values name its row, e.g. mId 7 puts _id=7.
        if (mId != DEFAULT_ID) {
            values.put("_id", mId);
        }

        return values;
    }

    @Override
    public void update(Context context) {
        // Selects by mId; for an unloaded object this is _id=-1, and if nothing matches, init
        // leaves the fields as they are.
        String selection = "_id=" + mId;
	Cursor cursor = context.getContentResolver().query(getContentUri(), null, selection, null, null);
	cursor.moveToFirst();
	init(cursor);
	cursor.close();
    }

    public String getAction() {
        return mAction;
    }

    public String getExpectedResult() {
        return mExpectedResult;
    }

    public String getUid() {
        return mUid;
    }

    public void setAction(String action) {
        this.mAction = action;
    }

    public void setExpectedResult(String expectedResult) {
        this.mExpectedResult = expectedResult;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public int getId() {
        return mId;
    }

    public String getFilter() {
        return mFilter;
    }

    public void setFilter(String filter) {
        this.mFilter = filter;
    }

    public int getValidatorId() {
        return mValidatorId;
    }

    public void setValidatorId(int validatorId) {
        this.mValidatorId = validatorId;
    }

    public String getExpectedState() {
        return mExpectedState;
    }

    public void setExpectedState(String expectedState) {
        this.mExpectedState = expectedState;
    }

    public String getExpectedFailState() {
        return mExpectedFailState;
    }

    public void setExpectedFailState(String expectedFailState) {
        this.mExpectedFailState = expectedFailState;
    }

    public String getExpectedMetaKeys() {
        return mExpectedMetaKeys;
    }

    public void setExpectedMetaKeys(String expectedMetaKeys) {
        this.mExpectedMetaKeys = expectedMetaKeys;
    }
}
