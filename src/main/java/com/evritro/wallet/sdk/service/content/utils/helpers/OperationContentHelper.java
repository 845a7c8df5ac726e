/*
 * Builds operation rows from the full operation data view, limited to the entities that the shared
 * EntityContentHelper exposes. getCursor picks the query from the uid, action and entity filters
 * set before the call. When an action is asked for on entities in the expected state and none of
 * those entities has that operation yet, one operation per entity is inserted and returned. Rows
 * from createRowsByCursor then go through fulfilResultCursor, which puts a state Bundle in the
 * meta column.
 */
package com.evritro.wallet.sdk.service.content.utils.helpers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixnebex.mobilewallet.content.api.ClientEntityOperationColumns;
import com.ixnebex.mobilewallet.content.columns.operations.FullOperationDataViewColumns;
import com.evritro.wallet.sdk.service.content.utils.PermissionManager;
import com.evritro.wallet.sdk.service.content.utils.SelectionUtils;
import com.evritro.wallet.sdk.service.content.utils.helpers.extras.ExtrasHelper;
import com.evritro.wallet.sdk.service.content.utils.helpers.extras.OperarionExtrasHelper;

public class OperationContentHelper extends ContentHelper {

    /**
     * Index of "meta_info" in createEmptyCursor; rows are two slots wider so that slot 6 can hold
     * the entity instance id.
     */
    private static final int OPERATION_META_COLUMN_INDEX = 5;

    private String mAction;

    private String mUid;

    /**
     * Shared entity filter; calls made on it can create entities and change its instance id and
     * type.
     */
    private EntityContentHelper mEntityData;

    /**
     * Left at 0 unless set, and passed to getExpectedStateEntityIds whenever operations are
     * filtered by entity.
     */
    private int mExpectedState;

    public OperationContentHelper(final ContentResolver resolver, EntityContentHelper entityData) {
        super(resolver);
        this.mEntityData = entityData;
    }

    @Override
    protected ExtrasHelper initExtrasHelper(ContentResolver resolver) {
        return new OperarionExtrasHelper(resolver);
    }

    public void setAction(String action) {
        this.mAction = action;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public void setExpectedState(final int expectedState) {
        this.mExpectedState = expectedState;
    }

    @Override
    protected int getMetaId() {
        return OPERATION_META_COLUMN_INDEX;
    }

    /**
     * Operations with no extras still get a Bundle, with state -1, so every row's meta slot holds
     * data.
     */
    @Override
    protected Bundle getMetaById(final SparseArray<Bundle> extras, final int id) {
        Bundle bundle = extras.get(id);

        if (bundle == null) {
            bundle = new Bundle();
            bundle.putInt("state", -1);
        }

        return bundle;
    }

    @Override
    public SparseArray<Object[]> createRowsByCursor(final Cursor operations) {
        final SparseArray<Object[]> rows = new SparseArray<>();

        // Column indexes are looked up once before the loop, not again for each row.
        final int operationUidColumnIndex = operations.getColumnIndex("operation_uid");
        final int entityIdColumnIndex = operations.getColumnIndex("entity_id");
        final int idColumnIndex = operations.getColumnIndex("_id");
        final int stringEntityIdColumnIndex = operations.getColumnIndex("string_entity_id");
        final int operationActionColumnIndex = operations.getColumnIndex("operation_action");

        while (operations.moveToNext()) {
            final Object[] values = new Object[OPERATION_META_COLUMN_INDEX + 2];

            final String uid = operations.getString(operationUidColumnIndex);
            final int entId = operations.getInt(entityIdColumnIndex);
            final int operationId = operations.getInt(idColumnIndex);

            // Slot 0 is the numeric operation id and slot 6 the numeric entity id, while slot 1
            // takes the view's string entity id; slot 5 is left for the meta Bundle.
            values[0] = operationId;
            values[1] = operations.getString(stringEntityIdColumnIndex);
            values[2] = mEntityData.getClientId();
            values[3] = uid;
            values[4] = operations.getString(operationActionColumnIndex);
            values[6] = entId;
            rows.put(operationId, values);
        }

        return rows;
    }

    public static MatrixCursor createEmptyCursor() {
        return new MatrixCursor(new String[] {
                "_id",
                "entity_id",
                "client_id",
                "operation_uid",
                "operation_action",
                "meta_info",
                "entity_instance_id" });
    }

    /**
     * The uid wins over everything; for example, an action with an empty entity filter takes the
     * action-only branch, and with no filters at all every operation of the wallet scope is
     * returned.
     */
    @Override
    public Cursor getCursor() {
        return !TextUtils.isEmpty(mUid) ? getOperationsCursorByUid()
                : !TextUtils.isEmpty(mAction) && !mEntityData.isEmpty() ? getOperationsCursorByActionForEntities()
                : !TextUtils.isEmpty(mAction) ? getOperationsCursorByAction()
                : !mEntityData.isEmpty() ? getOperationsCursorForEntities() : getAllOperationsCursor();
    }

    /**
     * Returns null when no entity is in the expected state. Creation happens only when none of the
     * filtered entities has an operation with this action at all.
     */
    private Cursor getOperationsCursorByActionForEntities() {
        Cursor operations = null;
        final int[] entityIds = mEntityData.getExpectedStateEntityIds(mExpectedState);

        if (entityIds.length != 0) {

            String entitiesSelection = SelectionUtils
                    .getSelectionString("entity_id",
                            entityIds);
            String[] args = {mAction};
            operations = mResolver
                    .query(FullOperationDataViewColumns.CONTENT_URI, null,
                            "operation_action=? AND " + entitiesSelection, args,
                            null);

            if (operations.getCount() == 0) {
                operations.close();
                operations = createOperations(entityIds);
            }
        }

        return operations;
    }

    /**
     * Returns null when no entity is in the expected state, and never creates operations.
     */
    private Cursor getOperationsCursorForEntities() {
        Cursor operations = null;
        final int[] entityIds = mEntityData.getExpectedStateEntityIds(mExpectedState);

        if (entityIds.length != 0) {

            String operationsSelection = SelectionUtils
                    .getSelectionString("entity_id",
                            entityIds);
            operations = mResolver
                    .query(FullOperationDataViewColumns.CONTENT_URI, null,
                            operationsSelection, null,
                            null);

        }

        return operations;
    }

    private Cursor getAllOperationsCursor() {
        StringBuilder selectionBuilder = new StringBuilder();
        mEntityData.addAvailableEntities(selectionBuilder, "entity_id");
        Cursor operations = mResolver.query(FullOperationDataViewColumns.CONTENT_URI,
                null, selectionBuilder.toString(), null, null);

        return operations;
    }

    /**
     * The uid is passed as a bound argument, and the wallet-scope clause is joined after " AND ".
     */
    private Cursor getOperationsCursorByUid() {
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder
                .append("operation_uid=?");
        String[] args = { mUid };
        selectionBuilder.append(" AND ");
        mEntityData.addAvailableEntities(selectionBuilder,
                "entity_id");
        Cursor operations = mResolver.query(
                FullOperationDataViewColumns.CONTENT_URI, null,
                selectionBuilder.toString(), args, null);

        return operations;
    }

    private Cursor getOperationsCursorByAction() {
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder
                .append("operation_action=?");
        String[] args = { mAction };
        selectionBuilder.append(" AND ");
        mEntityData.addAvailableEntities(selectionBuilder,
                "entity_id");
        Cursor operations = mResolver.query(
                FullOperationDataViewColumns.CONTENT_URI, null,
                selectionBuilder.toString(), args, null);

        return operations;
    }

    /**
     * Called only with a non-empty array, so the check below always passes there; the new rows are
     * then read back from the view by their ids.
     */
    private Cursor createOperations(int[] entityIds) {
        Cursor c = null;
        final int[] operationIds = new int[entityIds.length];

        for (int i = 0; i < entityIds.length; i++) {
            operationIds[i] = addOperation(entityIds[i], mAction);
        }

        if (operationIds.length != 0) {
            String where = SelectionUtils
                    .getSelectionString("_id",
                            operationIds);
            c = mResolver
                    .query(FullOperationDataViewColumns.CONTENT_URI, null,
                            where, null, null);

        }

        return c;
    }

    /**
     * Only the entity id and action are written; the new operation id is parsed from the URI the
     * insert returns.
     */
    private int addOperation(final int entityId, final String action) {
        final ContentValues operationValues = new ContentValues();
        operationValues.put("entity_id",
                entityId);
        operationValues.put(
                "operation_action",
                action);

        return (int) ContentUris.parseId(mResolver.insert(
                ClientEntityOperationColumns.CONTENT_URI,
                operationValues));
    }

    @Override
    public Uri[] getExtrasRequiredUris() {
        return PermissionManager.OPERATION_EXTRA_URIS;
    }

}
