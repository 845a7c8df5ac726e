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

import com.ixnebex.mobilewallet.content.api.ClientEntityColumns;
import com.ixnebex.mobilewallet.content.api.ClientEntityDependenceColumns;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;
import com.evritro.wallet.sdk.service.content.utils.PermissionManager;
import com.evritro.wallet.sdk.service.content.utils.SelectionUtils;
import com.evritro.wallet.sdk.service.content.utils.helpers.extras.EntityExtrasHelper;
import com.evritro.wallet.sdk.service.content.utils.helpers.extras.ExtrasHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Picks and, when needed, creates client entity records limited to one wallet entity and the
 * entities that depend on it. getCursor chooses a query from the fields set before the call, in
 * this order: instance id, forced creation, entity id, type, then all entities of the wallet.
 * Several paths insert a new entity when nothing matches and store its id in mInstanceId, so
 * repeated calls stop creating new ones. The type is derived lazily and is also overwritten by
 * checkInstance. Subclasses supply the state hooks that getExpectedStateEntityIds uses to filter
 * the entities getCursor finds.
 */
public class EntityContentHelper extends ContentHelper {

    protected static final int DEFAULT_ID = -1;

    /**
     * Index of "meta_info" in createEmptyCursor's columns; createRowsByCursor leaves this slot
     * empty for fulfilResultCursor to fill.
     */
    private static final int ENTITY_META_COLUMN_INDEX = 4;

    protected int mClientId = DEFAULT_ID;
    /**
     * The wallet whose own id and child entity ids bound every wallet-scoped query below.
     */
    protected int mWalletEntityId = -1;
    protected EntityType mType;
    protected String mEntityId;

    /**
     * Stays at DEFAULT_ID until set by a caller or by a creation path in getCursor; once set,
     * getCursor always takes the instance-id branch.
     */
    private int mInstanceId = DEFAULT_ID;

    private boolean mForceCreation;

    public EntityContentHelper(ContentResolver resolver, int clientId,
            int walletEntityId) {
        super(resolver);
        this.mClientId = clientId;
        this.mWalletEntityId = walletEntityId;
    }

    @Override
    protected ExtrasHelper initExtrasHelper(ContentResolver resolver) {
        return new EntityExtrasHelper(resolver);
    }

    public void setInstanceId(final int instanceId) {
        this.mInstanceId = instanceId;
    }

    public void setForceCreation(boolean forceCreation) {
        this.mForceCreation = forceCreation;
    }

    public void setEntityId(final String entityId) {
        this.mEntityId = entityId;
    }

    public int getId() {
        return mInstanceId;
    }

    @Override
    protected int getMetaId() {
        return ENTITY_META_COLUMN_INDEX;
    }

    @Override
    protected Bundle getMetaById(final SparseArray<Bundle> extras, final int id) {
        return extras.get(id);
    }

    @Override
    public SparseArray<Object[]> createRowsByCursor(final Cursor entities) {
        final SparseArray<Object[]> rows = new SparseArray<>();

        // Columns 0 to 3 follow createEmptyCursor's order; the id is stored as a String in column
        // 0, while client_id comes from this helper and not from the cursor.
        while (entities.moveToNext()) {
            final Object[] values = new Object[ENTITY_META_COLUMN_INDEX + 1];
            final int id = entities.getInt(entities
                    .getColumnIndex("_id"));
            values[0] = Integer.toString(id);
            values[1] = mClientId;
            values[2] = entities.getString(entities
                    .getColumnIndex("entity_type"));
            values[3] = entities.getString(entities
                    .getColumnIndex("entity_id"));
            rows.put(id, values);
        }

        return rows;
    }

    public static MatrixCursor createEmptyCursor() {
        return new MatrixCursor(new String[] {
                "_id",
                "client_id",
                "entity_type",
                "entity_id",
                "meta_info" });
    }

    /**
     * A null result is not cached, so each call repeats the lookup until a type is found or
     * assigned.
     */
    public EntityType getType() {
        if (mType == null) {
            mType = initType();
        }

        return mType;
    }

    /**
     * The instance id takes precedence over the entity id; with neither set, the type stays
     * unknown.
     */
    private EntityType initType() {
        if (mInstanceId != DEFAULT_ID) {
            return initTypeByInstanceId();
        } else if (isEntityIdValid()) {
            return initTypeByEntityId();
        }

        return null;
    }

    /**
     * Matches on entity_id alone, without client or wallet limits, and takes the type from the
     * first row only.
     */
    private EntityType initTypeByEntityId() {
        String where = "entity_id=?";
        String[] args = { mEntityId };

        Cursor c = mResolver.query(ClientEntityColumns.CONTENT_URI, null,
                where, args, null);
        EntityType type = null;
        if (c.moveToFirst()) {
            type = EntityType.fromValue(c.getInt(c
                    .getColumnIndex("entity_type")));
        }
        c.close();

        return type;
    }

    private EntityType initTypeByInstanceId() {
        String where = "_id=" + mInstanceId;

        Cursor c = mResolver.query(ClientEntityColumns.CONTENT_URI, null,
                where, null, null);
        EntityType type = null;
        if (c.moveToFirst()) {
            type = EntityType.fromValue(c.getInt(c
                    .getColumnIndex("entity_type")));
        }
        c.close();

        return type;
    }

    /**
     * For example, with no instance id, no forced creation, entityId "?" and mType PRODUCT, the
     * entity id counts as invalid and the type branch is taken.
     */
    @Override
    public Cursor getCursor() {
        return mInstanceId != DEFAULT_ID ? getEntitiesCursorByInstanceId() :
                mForceCreation ? getForceCreatedEntitiesCursor() :
                        isEntityIdValid() ? getEntitiesCursorByEntityId() :
                                mType != null ? getEntitiesCursorByType() : getDefaultEntitiesCursor();
    }

    /**
     * createEntity returns DEFAULT_ID when mType is null, and then this returns null. This path
     * queries the new id directly, without the wallet check that getEntitiesCursorByInstanceId
     * applies.
     */
    private Cursor getForceCreatedEntitiesCursor() {
        Cursor cursor = null;
        mInstanceId = createEntity();
        if (mInstanceId != DEFAULT_ID) {
            String where = "_id=" + mInstanceId;
            cursor = mResolver.query(ClientEntityColumns.CONTENT_URI,
                    null, where, null, null);
        }
        return cursor;
    }

    /**
     * Produces "client_id=? AND entity_type=? AND " followed by the wallet-scope clause built by
     * addAvailableEntities.
     */
    private Cursor getEntitiesCursorByType() {
        StringBuilder entitiesSelectionBuilder = new StringBuilder();
        String[] nestedSelectionArgs = new String[2];
        nestedSelectionArgs[0] = Integer.toString(mClientId);
        entitiesSelectionBuilder.append("client_id=?");
        entitiesSelectionBuilder.append(" AND entity_type=?");
        nestedSelectionArgs[1] = Integer.toString(mType.getValue());
        entitiesSelectionBuilder.append(" AND ");
        addAvailableEntities(entitiesSelectionBuilder, "_id");
        Cursor entities = mResolver.query(ClientEntityColumns.CONTENT_URI, null,
                entitiesSelectionBuilder.toString(),
                nestedSelectionArgs, null);

        return entities;
    }

    private Cursor getEntitiesCursorByEntityId() {
        StringBuilder entitiesSelectionBuilder = new StringBuilder();
        String[] nestedSelectionArgs = new String[2];
        nestedSelectionArgs[0] = Integer.toString(mClientId);
        entitiesSelectionBuilder.append("client_id=?");
        entitiesSelectionBuilder.append(" AND entity_id=?");
        nestedSelectionArgs[1] = mEntityId;
        entitiesSelectionBuilder.append(" AND ");
        addAvailableEntities(entitiesSelectionBuilder, "_id");
        Cursor entities = mResolver.query(ClientEntityColumns.CONTENT_URI, null,
                entitiesSelectionBuilder.toString(),
                nestedSelectionArgs, null);
        // Nothing matches, so a record is inserted with the current client, entity id and type,
        // and the new id is looked up through the wallet check.
        if (entities.getCount() == 0) {
            entities.close();
            mInstanceId = createEntity();
            entities = getEntitiesCursorByInstanceId();
        }

        return entities;
    }

    /**
     * Lists every entity of the wallet scope with no client filter, and creates one only when the
     * scope has none.
     */
    private Cursor getDefaultEntitiesCursor() {
        StringBuilder entitiesSelectionBuilder = new StringBuilder();
        addAvailableEntities(entitiesSelectionBuilder, "_id");
        Cursor entities = mResolver.query(
                ClientEntityColumns.CONTENT_URI, null,
                entitiesSelectionBuilder.toString(), null, null);

        if (entities.getCount() == 0) {
            entities.close();
            mInstanceId = createEntity();
            entities = getEntitiesCursorByInstanceId();
        }

        return entities;
    }

    /**
     * Returns null when checkInstance rejects the id; the check also sets mType as a side effect.
     */
    private Cursor getEntitiesCursorByInstanceId() {
        Cursor entities = null;

        if (checkInstance()) {
            String where = "_id=" + mInstanceId;
            entities = mResolver.query(
                    ClientEntityColumns.CONTENT_URI, null, where, null, null, null);
        }

        return entities;
    }

    /**
     * The wallet itself counts as WALLET. Any other id counts as PRODUCT only when its first
     * dependence row names this wallet as main entity; an id with no dependence row is rejected.
     */
    private boolean checkInstance() {
        boolean result = true;

        if (mInstanceId == mWalletEntityId) {
            mType = EntityType.WALLET;
        } else {
            result = false;
            String where = "child_entity_id="
                    + mInstanceId;

            Cursor c = mResolver.query(
                    ClientEntityDependenceColumns.CONTENT_URI, null, where,
                    null, null);

            if (c.moveToFirst()) {
                if (mWalletEntityId == c.getInt(c
                        .getColumnIndex("main_entity_id"))) {
                    result = true;
                } else {
                    result = false;
                }
            }

            c.close();

            if (result) {
                mType = EntityType.PRODUCT;
            }
        }

        return result;
    }

    /**
     * Returns DEFAULT_ID without writing anything when the type is unknown; otherwise the new row
     * id is parsed from the URI the insert returns.
     */
    protected int createEntity() {
        if (mType == null) {
            return DEFAULT_ID;
        }

        ContentValues values = new ContentValues();
        values.put("client_id",
                mClientId);
        values.put("entity_id", mEntityId);
        values.put("entity_type",
                mType.getValue());

        return (int) ContentUris.parseId(mResolver.insert(
                ClientEntityColumns.CONTENT_URI, values));
    }

    /**
     * Appends a restriction of columnName to the wallet id and its children, so the caller must
     * end the builder with " AND " first if other conditions come before it.
     */
    public void addAvailableEntities(StringBuilder entitiesSelectionBuilder, String columnName) {
        final int[] ids = getEntitiesForWallet(mWalletEntityId);
        entitiesSelectionBuilder.append(
                SelectionUtils.getSelectionString(columnName, ids));
    }

    /**
     * The array holds one slot more than there are dependence rows, and the wallet id is always
     * first. For example, wallet 7 with children 12 and 15 gives [7, 12, 15]; a wallet with no
     * children gives [7].
     */
    private int[] getEntitiesForWallet(final int walletEntityId) {
        final String where = "main_entity_id="
                + walletEntityId;

        final Cursor c = mResolver.query(
                ClientEntityDependenceColumns.CONTENT_URI, null, where, null,
                null);
        final int[] availableEntityIds = new int[c.getCount() + 1];
        availableEntityIds[0] = walletEntityId;
        int idx = 1;

        while (c.moveToNext()) {
            availableEntityIds[idx] = c.getInt(c
                    .getColumnIndex("child_entity_id"));
            idx++;
        }
        c.close();

        return availableEntityIds;
    }

    /**
     * The literal "?" is treated like an empty id, as is null.
     */
    private boolean isEntityIdValid() {
        return !TextUtils.isEmpty(mEntityId) && !"?".equalsIgnoreCase(mEntityId);
    }

    /**
     * Calls {@link #getCursor()} to get the entities matching the current
     * instance id, entity id, client id and entity type.
     *
     * The state of every entity is checked; an entity is added to the result
     * only if {@link #checkEntityState(int, int)} returns true.
     */
    public int[] getExpectedStateEntityIds(final int expectedState) {
        int[] result;

        // Calling getCursor below can insert an entity and set mInstanceId, so this method may
        // change this helper's state.
        if (mType == null) {
            result = new int[0];
        } else {
            final int[] entityIds = getAllEntityIds();

            if (entityIds.length == 0) {
                result = new int[0];
            } else {
                List<Integer> validEntityIds = new ArrayList<>();
                // Reads the state rows from the subclass's extras URI, limited to the ids
                // getCursor found.
                final String where = SelectionUtils
                        .getSelectionString(getEntityIdColumnName(), entityIds);
                final Cursor entities = mResolver.query(getExtrasContentUri(), null,
                        where, null, null);

                while (entities.moveToNext()) {
                    final int currentState = entities
                            .getInt(entities
                                    .getColumnIndex(getStateColumnName()));
                    final int entityId = entities.getInt(entities
                            .getColumnIndex(getEntityIdColumnName()));

                    // The base checkEntityState returns false, so without an override no id is
                    // ever kept.
                    if (checkEntityState(expectedState, currentState)) {
                        validEntityIds.add(entityId);
                    }
                }

                entities.close();

                result = new int[validEntityIds.size()];
                for (int i = 0; i < validEntityIds.size(); i++) {
                    result[i] = validEntityIds.get(i);
                }
            }
        }

        return result;
    }

    /**
     * Returns the ids of all entities found by {@link #getCursor()} for the
     * current parameters.
     */
    private int[] getAllEntityIds() {
        // getCursor can return null, for example when forced creation has no type or an instance
        // fails the wallet check.
        final Cursor cursor = getCursor();
        if (cursor == null) {
            return new int[0];
        }

        // Sized from getCount, so the loop fills every slot exactly once.
        int[] entityIds = new int[cursor.getCount()];
        final int idColumnIndex = cursor.getColumnIndex("_id");
        int idx = 0;

        while (cursor.moveToNext()) {
            entityIds[idx] = cursor.getInt(idColumnIndex);
            idx++;
        }

        cursor.close();

        return entityIds;
    }

    protected boolean checkEntityState(final int expectedState, final int currentState) {
        return false;
    }

    protected String getEntityIdColumnName() {
        return null;
    }

    protected String getStateColumnName() {
        return null;
    }

    protected Uri getExtrasContentUri() {
        return null;
    }

    /**
     * True only when no instance id, entity id, type or forced creation has been set;
     * OperationContentHelper uses this to decide whether to filter operations by entity.
     */
    public boolean isEmpty() {
        return mType == null && mInstanceId == DEFAULT_ID && mEntityId == null && !mForceCreation;
    }

    public int getClientId() {
        return mClientId;
    }

    /**
     * Product entity extra URIs come first, followed by the authentication extra URIs.
     */
    @Override
    public Uri[] getExtrasRequiredUris() {
        return (Uri[]) ArrayUtils.addAll(PermissionManager.PRODUCT_ENTITY_EXTRA_URIS,
                PermissionManager.AUTHENTICATION_EXTRA_URIS);
    }
}
