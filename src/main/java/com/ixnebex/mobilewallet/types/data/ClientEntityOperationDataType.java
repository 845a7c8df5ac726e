/*
 * Models one operation record for an entity: an action name, a uid, an entity id and four lists of
 * operation strings stored as JSON text columns. A record can be found by _id, by uid, or by
 * action and entity id together. Every lookup runs init, which reads the scalar columns and
 * decodes each list column with Gson. getContentValues encodes the lists back to text and includes
 * _id only when mId is non-negative. The finished-successfully flag is never read from or written
 * to a row, so it exists only in memory.
 */
package com.ixnebex.mobilewallet.types.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.ixnebex.mobilewallet.content.api.ClientEntityOperationColumns;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ClientEntityOperationDataType implements DataType {
    /**
     * -1 means not stored. isNew tests for exactly -1, while getContentValues skips _id for any
     * negative value.
     */
    private int mId = -1;
    private String mAction;
    private int mEntityId = -1;
    private String mOperationUid;
    /**
     * A null list and a null column map to each other in both directions, so an unset list is
     * stored as null, not as an empty JSON array.
     */
    private ArrayList<String> mFailNewOperations;
    private ArrayList<String> mSuccessNewOperations;
    private ArrayList<String> mFailRemoveOperations;
    private ArrayList<String> mSuccessRemoveOperations;
    /**
     * Not part of getContentValues or init, so it is lost when the record is reloaded.
     */
    private boolean mFinishedSuccessfully;

    public ClientEntityOperationDataType() {
    }

    public ClientEntityOperationDataType(int id, Context context) {
        // mId is set before the query, so it keeps the requested id even when no row is found, and
        // getContentValues will then include that _id.
        mId = id;
        String selection = "_id=" + mId;
        final ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(getContentUri(), null, selection, null, null);
        if (cursor.moveToFirst()) {
            init(cursor);
        }
        cursor.close();
    }

    public ClientEntityOperationDataType(String uid, Context context) {
        // The uid is quoted and escaped. A null uid becomes the quoted text null. If nothing
        // matches, mId stays -1.
        String selection = "operation_uid=" + DatabaseUtils.sqlEscapeString(String.valueOf(uid));
        final ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(getContentUri(), null, selection, null, null);
        if (cursor.moveToFirst()) {
            init(cursor);
        }
        cursor.close();
    }

    public ClientEntityOperationDataType(Context context, String action, int entityId) {
        // Action and entity id are assigned before the query, so they survive when no row matches.
        // A found row overwrites them with the stored values.
        mAction = action;
        mEntityId = entityId;

        String actionSelection = "operation_action = " + DatabaseUtils.sqlEscapeString(String.valueOf(action));
        String entitySelection = "entity_id = " + entityId;

        // For action "add" and entityId 12, the selection is operation_action = 'add' AND
        // entity_id = 12.
        String selection = actionSelection + " AND " + entitySelection;
        final ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(getContentUri(), null, selection, null, null);
        if (cursor.moveToFirst()) {
            init(cursor);
        }
        cursor.close();
    }

    public ClientEntityOperationDataType(Cursor cursor) {
        init(cursor);
    }

    private void init(Cursor cursor) {
        if (!cursor.isAfterLast()) {
            // mFinishedSuccessfully is left untouched here.
            mId = cursor.getInt(cursor.getColumnIndex("_id"));
            mAction = cursor.getString(cursor.getColumnIndex("operation_action"));
            mOperationUid = cursor.getString(cursor.getColumnIndex("operation_uid"));
            mEntityId = cursor.getInt(cursor.getColumnIndex("entity_id"));

            mFailNewOperations = stringToArray(cursor.getString(cursor.getColumnIndex("fail_new_operations_list")));
            mFailRemoveOperations = stringToArray(cursor.getString(cursor.getColumnIndex("fail_remove_operations_list")));
            mSuccessNewOperations = stringToArray(cursor.getString(cursor.getColumnIndex("success_new_operations_list")));
            mSuccessRemoveOperations = stringToArray(cursor.getString(cursor.getColumnIndex("success_remove_operations_list")));

        }
    }

    @Override
    public Uri getContentUri() {
        return ClientEntityOperationColumns.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("operation_action", mAction);
        if (mId > -1) {
            values.put("_id", mId);
        }
        values.put("operation_uid", mOperationUid);
        values.put("entity_id", mEntityId);

        // Each list goes through its getter and arrayToString, so a list of a and b is stored as
        // the JSON text ["a","b"].
        values.put("fail_new_operations_list", arrayToString(getFailNewOperations()));
        values.put("fail_remove_operations_list", arrayToString(getFailRemoveOperations()));
        values.put("success_new_operations_list", arrayToString(getSuccessNewOperations()));
        values.put("success_remove_operations_list", arrayToString(getSuccessRemoveOperations()));

        return values;
    }

    // Operation lists are stored as JSON arrays
    private String arrayToString(ArrayList<String> array) {
        if (array == null) {
            return null;
        }
        return GsonInstance.getGson().toJson(array);
    }

    private ArrayList<String> stringToArray(String value) {
        if (value == null) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the full ArrayList<String> type, which the erased
        // class alone would lose. Text that is not a JSON string array makes Gson throw.
        return GsonInstance.getGson().fromJson(value, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    @Override
    public void update(Context context) {
        // Reloads by mId. A record still at -1 normally finds no row and keeps its fields.
        String selection = "_id=" + mId;
        final ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(getContentUri(), null, selection, null, null);
        if (cursor.moveToFirst()) {
            init(cursor);
        }
        cursor.close();
    }

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getOperationUid() {
        return mOperationUid;
    }

    public void setOperationUid(String operationUid) {
        mOperationUid = operationUid;
    }

    public int getEntityId() {
        return mEntityId;
    }

    public void setEntityId(int entityId) {
        mEntityId = entityId;
    }

    public boolean isNew() {
        return mId == -1;
    }

    /**
     * These getters return the stored list itself, so a caller's changes to it show up in the next
     * getContentValues.
     */
    public ArrayList<String> getFailNewOperations() {
        return mFailNewOperations;
    }

    public void setFailNewOperations(ArrayList<String> failNewOperations) {
        mFailNewOperations = failNewOperations;
    }

    public ArrayList<String> getSuccessNewOperations() {
        return mSuccessNewOperations;
    }

    public void setSuccessNewOperations(ArrayList<String> successNewOperations) {
        mSuccessNewOperations = successNewOperations;
    }

    public ArrayList<String> getFailRemoveOperations() {
        return mFailRemoveOperations;
    }

    public void setFailRemoveOperations(ArrayList<String> failRemoveOperations) {
        mFailRemoveOperations = failRemoveOperations;
    }

    public ArrayList<String> getSuccessRemoveOperations() {
        return mSuccessRemoveOperations;
    }

    public void setSuccessRemoveOperations(ArrayList<String> successRemoveOperations) {
        mSuccessRemoveOperations = successRemoveOperations;
    }

    public void setFinishedSuccessfully(boolean finishedSuccessfully) {
        mFinishedSuccessfully = finishedSuccessfully;
    }

    public boolean isFinishedSuccessfully() {
        return mFinishedSuccessfully;
    }
}
