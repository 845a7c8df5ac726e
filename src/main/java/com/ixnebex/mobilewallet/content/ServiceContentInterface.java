package com.ixnebex.mobilewallet.content;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ixnebex.cbpwallet.content.CBPKeysetsColumns;
import com.ixnebex.cbpwallet.content.CBPProfileColumns;
import com.ixnebex.cbpwallet.content.CBPSecureSessionColumns;
import com.ixnebex.cbpwallet.content.CBPTransactionsColumns;
import com.ixnebex.cbpwallet.content.CBPWalletMetaColumns;
import com.ixnebex.cbpwallet.content.data.CBPKeysetData;
import com.ixnebex.cbpwallet.content.data.CBPKeysetListDataType;
import com.ixnebex.cbpwallet.content.data.CBPProfileData;
import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.cbpwallet.content.data.CBPTransactionDataType;
import com.ixnebex.cbpwallet.content.data.CBPTransactionsListDataType;
import com.ixnebex.cbpwallet.content.data.CBPWalletMetaDataType;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.api.ClientColumns;
import com.ixnebex.mobilewallet.content.api.ClientEntityColumns;
import com.ixnebex.mobilewallet.content.api.ClientEntityDependenceColumns;
import com.ixnebex.mobilewallet.content.api.ClientEntityOperationColumns;
import com.ixnebex.mobilewallet.content.columns.TestDataColumns;
import com.ixnebex.mobilewallet.content.columns.client.LockStateColumns;
import com.ixnebex.mobilewallet.content.columns.entity.product.ProductColumns;
import com.ixnebex.mobilewallet.content.columns.entity.wallet.WalletDataColumns;
import com.ixnebex.mobilewallet.content.columns.operations.ProcessColumns;
import com.ixnebex.mobilewallet.content.columns.operations.ProcessDataColumns;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.ListDataType;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.ClientEntityDataType;
import com.ixnebex.mobilewallet.types.data.ClientEntityDependenceDataType;
import com.ixnebex.mobilewallet.types.data.ClientEntityDependenceListDataType;
import com.ixnebex.mobilewallet.types.data.ClientEntityOperationDataType;
import com.ixnebex.mobilewallet.types.data.ClientStateType;
import com.ixnebex.mobilewallet.types.data.MockDataType;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.types.data.ServiceStateType;
import com.ixnebex.mobilewallet.types.data.TestDataType;
import com.ixnebex.mobilewallet.types.data.UserDataType;
import com.ixnebex.mobilewallet.types.data.WalletDataType;
import com.ixnebex.mobilewallet.types.data.WalletMetaListDataType;
import com.ixnebex.mobilewallet.types.data.WalletStateType;
import com.ixnebex.mobilewallet.types.data.products.ProductState;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Thin wrapper over the ContentResolver for the wallet tables. Selections are built by
 * concatenation: string values go through quote(), while numeric ids and codes are inserted as
 * digits. Every cursor is closed before returning.
 */
public class ServiceContentInterface {

    private static final String COUNT_COLLUMN = "COUNT";
    /**
     * Aliases the aggregate so that hasMCBProfiles can read it by the COUNT_COLLUMN name. The
     * query returns a single row.
     */
    private static final String[] COUNT_PROJECTION = new String[]{"COUNT(_id) as " + COUNT_COLLUMN};

    private static final String CLASS_TAG = "ServiceContentInterface";


    private Context mCtx;

    public ServiceContentInterface(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Quotes a value as an SQL string literal.
     *
     * @param value the value to quote
     * @return the escaped and quoted value
     */
    private static String quote(String value) {
        // String.valueOf turns null into the text "null", so a null value matches the literal
        // string 'null' rather than SQL NULL. sqlEscapeString doubles single quotes and wraps the
        // value, e.g. O'Neil becomes 'O''Neil'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Gets a Wallet Data Type from the database.
     *
     * @param entityId the wallet entity id.
     * @return a wallet data type
     */
    public WalletDataType getWalletData(final int entityId) {
        // An id of -1 is only logged with a stack trace; the wallet object is still built with it.
        if (entityId == -1) {
            Logger.e(CLASS_TAG, "getWalletData() invalid entityId");
            Logger.printStackTrace();
        }
        WalletDataType w = new WalletDataType(mCtx, entityId);
        return w;
    }

    /**
     * Returns all registered wallets that have a wallet id, a password and a valid entity id.
     *
     * @return a wallet list
     */
    public List<WalletDataType> getAllWalletDatas() {
        List<WalletDataType> wallets = new ArrayList<WalletDataType>();
        Cursor c = mCtx.getContentResolver().query(WalletDataColumns.CONTENT_URI, null, null, null,
                null);
        while (c.moveToNext()) {
            WalletDataType w = new WalletDataType(c);
            // Rows lacking a wallet id or password, or with entity id -1, are left out.
            if (!TextUtils.isEmpty(w.getWalletId()) && !TextUtils.isEmpty(w.getWalletPasswd())
                    && w.getEntityId() != -1) {
                wallets.add(w);
            }
        }
        c.close();
        return wallets;
    }

    /**
     * get the wallet state
     *
     * @return the wallet state type
     */
    public WalletStateType getWalletState() {
        return new WalletStateType(mCtx);
    }

    /**
     * Updates the specified data type into the database.
     *
     * @param data the data to store
     * @return the row id, or -1 if data is null
     */
    public int updateData(DataType data) {
        int id = -1;
        if (data != null) {
            Logger.d(CLASS_TAG, "UPDATE_DATA " + data.getContentValues().toString());
            // Updates go through insert. Whether an existing row is replaced is up to the
            // provider. The row id is parsed from the returned URI and narrowed to int.
            id = (int) ContentUris.parseId(mCtx.getContentResolver().insert(data.getContentUri(),
                    data.getContentValues()));
        }
        return id;
    }

    /**
     * Gets the user data type.
     *
     * @return the user data type
     */
    public UserDataType getUserData(final int entityId) {
        return new UserDataType(entityId, mCtx);
    }

    /**
     * Returns the service state type.
     *
     * @return a service state
     */
    public ServiceStateType getServiceState() {
        return new ServiceStateType(mCtx);
    }

    public ClientStateType getClientState(final int entityId) {
        return new ClientStateType(entityId, mCtx);
    }

    /**
     * Clean user actions
     *
     * @param type the action type to remove
     */
    public void clearActionsByType(LockStateColumns.LockStateType type) {
        String where = "type=" + type.getCode();
        Logger.d(CLASS_TAG, "where: " + where);
        mCtx.getContentResolver().delete(LockStateColumns.CONTENT_URI, where, null);
    }

    /**
     * Gets counter for some action from the specified time.
     *
     * @param type the action type
     * @param fromTime only actions after this time are counted
     * @return the number of matching actions
     */
    public int getActionCounterFromTimeByType(LockStateColumns.LockStateType type, long fromTime) {
        // The comparison is strict, so an action stamped exactly at fromTime is not counted. The
        // count is the number of returned rows.
        String where = "type=" + type.getCode() + " AND " +
                "time" + ">" + fromTime;
        Logger.d(CLASS_TAG, "where: " + where);
        Cursor c = mCtx.getContentResolver().query(LockStateColumns.CONTENT_URI, null, where, null,
                null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public int addProcess(String session, int state, int operationId) {
        Logger.d(CLASS_TAG, "addProcess: sessionId=%s, state=%d, operationId=%d", session, state,
                operationId);
        ContentValues values = new ContentValues();
        values.put("session", session);
        values.put("state", state);
        values.put("operation_id", operationId);
        return (int) ContentUris.parseId(
                mCtx.getContentResolver().insert(ProcessColumns.CONTENT_URI, values));
    }

    /**
     * Same as the overload above, but it also stores the service result code in result_id.
     */
    public int addProcess(String session, int state, int operationId,
            ServiceResultId serviceResultId) {
        Logger.d(CLASS_TAG, "addProcess: sessionId=%s, state=%d, operationId=%d, serviceResultId=%s",
                session, state, operationId, serviceResultId);
        ContentValues values = new ContentValues();
        values.put("session", session);
        values.put("state", state);
        values.put("operation_id", operationId);
        values.put("result_id", serviceResultId.getCode());
        return (int) ContentUris.parseId(
                mCtx.getContentResolver().insert(ProcessColumns.CONTENT_URI, values));
    }

    public String getSessionId(int operationId) {
        String sessionId = null;
        String where = "operation_id" + "=" + operationId;
        Cursor c = mCtx.getContentResolver().query(ProcessColumns.CONTENT_URI, null, where, null,
                null);
        // Takes the first row if several processes share the operation id. Returns null when there
        // is none.
        if (c.moveToNext()) {
            sessionId = c.getString(c.getColumnIndex("session"));
        }
        c.close();
        return sessionId;
    }

    public int getProcessState(int operationId) {
        String where = "operation_id" + "=" + Integer.toString(operationId);
        Cursor c = mCtx.getContentResolver().query(ProcessColumns.CONTENT_URI, null, where, null,
                null);
        // -1 means that no process is stored for this operation.
        int state = -1;
        if (c.moveToFirst()) {
            state = c.getInt(c.getColumnIndex("state"));
        }
        c.close();
        return state;
    }

    /**
     * Adds an action to the database.
     *
     * @param type the action type to record
     */
    public void addActionByType(LockStateColumns.LockStateType type) {
        ContentValues values = new ContentValues();
        values.put("type", type.getCode());
        // Wall-clock milliseconds, the same scale that getActionCounterFromTimeByType compares
        // fromTime against.
        values.put("time", System.currentTimeMillis());
        mCtx.getContentResolver().insert(LockStateColumns.CONTENT_URI, values);
    }

    /**
     * Returns the existing product for this entity if there is one. Otherwise it inserts a product
     * carrying only the entity id and returns the new id.
     */
    public int addProduct(int walletEntity) {
        int id = -1;
        ProductInfoType sti = getProductByEntityId(walletEntity);
        if (sti != null) {
            id = sti.getProductId();
        } else {
            sti = new ProductInfoType();
            sti.setEntityId(walletEntity);
            id = updateData(sti);
        }
        return id;
    }

    public ProductInfoType getProductByEntityId(int entityId) {
        ProductInfoType sti = null;
        String where = "entity_id" + "=" + entityId;
        Cursor c = mCtx.getContentResolver()
                .query(ProductColumns.CONTENT_URI, null, where, null, null);
        if (c.moveToFirst()) {
            sti = new ProductInfoType(c);
        }
        c.close();
        return sti;
    }

    /**
     * Gets the service product linked to the specified serviceReference.
     *
     * @param serviceReference : the service reference returned by the bindId or the service id
     * @return the product, or null if none is found or the reference is empty
     */
    public ProductInfoType getProductByServiceReference(String serviceReference) {
        ProductInfoType sti = null;
        // An empty or null reference returns null without querying.
        if (!TextUtils.isEmpty(serviceReference)) {
            String where = "service_reference=" + quote(serviceReference);
            Logger.d(CLASS_TAG, "where: " + where);
            Cursor c = mCtx.getContentResolver()
                    .query(ProductColumns.CONTENT_URI, null, where, null, null);
            if (c.moveToFirst()) {
                sti = new ProductInfoType(c);
            }
            c.close();
        }
        return sti;
    }

    /**
     * Does nothing.
     */
    @Deprecated
    public void cleanServices() {

    }

    public void removeProduct(final ProductInfoType sti) {
        final int productId = sti.getProductId();
        final String where = "_id" + "=" + productId;
        mCtx.getContentResolver().delete(sti.getContentUri(), where, null);
    }

    /**
     * Returns the number of rows deleted.
     */
    public int removeOperation(ClientEntityOperationDataType operation) {
        int id = operation.getId();
        String where = "_id" + "=" + id;
        Logger.d(CLASS_TAG, "removeOperation - where : " + where);
        return mCtx.getContentResolver().delete(operation.getContentUri(),
                where, null);
    }

    public int removeOperation(int entityId, String action) {
        // The delete uses the id reported by the operation built from this action and entity id.
        return removeOperation(new ClientEntityOperationDataType(mCtx, action, entityId));
    }

    /**
     * Finds the product by service reference or creates one, then sets the reference and slot. An
     * empty reference never finds a match, because the lookup returns null without querying, so a
     * new product is always inserted in that case.
     */
    public int addProduct(String serviceRef, int slotIndex) {
        int id = -1;
        ProductInfoType sti = getProductByServiceReference(serviceRef);
        if (sti == null) {
            sti = new ProductInfoType();
        }
        sti.setServiceReference(serviceRef);
        sti.setSlotId(slotIndex);
        id = updateData(sti);
        return id;
    }

    public ProductInfoType getProductInfo(int productId) {
        ProductInfoType sti = null;
        String where = "_id" + "=" + productId;
        Cursor c = mCtx.getContentResolver().query(ProductColumns.CONTENT_URI, null,
                where, null, null);
        if (c.moveToFirst()) {
            sti = new ProductInfoType(c);
        }
        c.close();
        return sti;
    }

    /**
     * get the mock data
     *
     * @return mock data type
     */
    public MockDataType getMockData() {
        return new MockDataType(mCtx);
    }

    /**
     * A productId of 0 means "no existing product". A failed lookup also starts a fresh product.
     * The returned id is whatever updateData reports, which can differ from productId when a new
     * row was inserted.
     */
    public int addRestorableProduct(int productId, long serviceId, String offerId,
            String complexId) {
        ProductInfoType serviceInfo = null;
        if (productId != 0) {
            serviceInfo = getProductInfo(productId);
        }
        if (serviceInfo == null) {
            serviceInfo = new ProductInfoType();
        }
        serviceInfo.setServiceId(serviceId);
        serviceInfo.setServiceSpecifiedId(offerId);
        serviceInfo.setComplexId(complexId);
        int id = updateData(serviceInfo);
        serviceInfo.setProductId(id);
        return serviceInfo.getProductId();
    }

    public TestDataType getTestData(String uid) {
        String where = "uid" + "=" + quote(uid);
        Cursor c = mCtx.getContentResolver().query(TestDataColumns.CONTENT_URI, null, where, null,
                null);
        TestDataType data = null;
        if (c.moveToFirst()) {
            data = new TestDataType(c);
        }
        c.close();
        return data;
    }

    public void removeTestData(int id) {
        String where = "_id" + "=" + id;
        mCtx.getContentResolver().delete(TestDataColumns.CONTENT_URI, where, null);
    }

    /**
     * Returns 0 for a null list. Otherwise it returns the number of rows deleted by the list's own
     * clear filter.
     */
    public int clearList(ListDataType<?> listType) {
        int result = 0;
        if (listType != null) {
            Logger.d(CLASS_TAG, "clear list: " + listType.getContentUri() + " filter : "
                    + listType.getClearFilter());
            result = mCtx.getContentResolver().delete(listType.getContentUri(),
                    listType.getClearFilter(), null);
        }
        return result;
    }

    public void updateListData(ListDataType<?> listType) {
        // A null or empty list skips bulkInsert entirely.
        if (listType == null || listType.getValues().size() == 0) {
            return;
        }
        mCtx.getContentResolver().bulkInsert(listType.getContentUri(),
                listType.getAllContentValues());
    }

    public void removeListData(ListDataType<?> listType) {
        Logger.d(CLASS_TAG, "removeListData");
        if (listType == null || listType.getValues().size() == 0) {
            return;
        }
        // The batch goes to a fixed authority. It must be the provider that owns the URIs in the
        // remove operations, or applyBatch fails. Failures are only logged, and the caller gets no
        // result either way.
        ArrayList<ContentProviderOperation> operations = listType.getRemoveOperations();
        try {
            mCtx.getContentResolver()
                    .applyBatch("com.evritro.walletagent.mobilewalletcontentprovider",
                            operations);
        } catch (RemoteException e) {
            Logger.e(CLASS_TAG, "removeListData: error");
            Logger.printStackTrace(e);
        } catch (OperationApplicationException e) {
            Logger.e(CLASS_TAG, "removeListData: error");
            Logger.printStackTrace(e);
        }
    }

    public List<ProductInfoType> getProductsByComplexId(String complexId) {
        List<ProductInfoType> result = new ArrayList<ProductInfoType>();
        String where = "complex_id" + "=" + quote(complexId);
        Cursor c = mCtx.getContentResolver().query(ProductColumns.CONTENT_URI,
            null, where, null, null);
        while (c.moveToNext()) {
            result.add(new ProductInfoType(c));
        }
        c.close();
        return result;
    }

    public CBPKeysetListDataType getMCBPKeysetList(String serviceReference) {
        return new CBPKeysetListDataType(mCtx, serviceReference);
    }

    public CBPProfileData getMCBPProfile(String serviceReference) {
        return new CBPProfileData(serviceReference, mCtx);
    }

    /**
     * get the mcbp profiles that have no keysets created after the given time
     *
     * @param expireTime
     * @return the expired mcbp profiles
     */
    public List<CBPProfileData> getExpiredMCBPProfiles(long expireTime) {
        // Runs one keyset query per profile. A profile counts as expired when none of its keysets
        // has a creation_time strictly after expireTime.
        List<CBPProfileData> result = new ArrayList<CBPProfileData>();
        Cursor c = mCtx.getContentResolver().query(CBPProfileColumns.CONTENT_URI, null, null,
                null, null);
        while (c.moveToNext()) {
            CBPProfileData profile = new CBPProfileData(c);
            if (!hasAvailableTokens(expireTime, profile.getServiceReference())) {
                result.add(profile);
            }
        }
        c.close();
        return result;
    }

    /**
     * get the mcbp wallet meta data
     *
     * @return the mcb wallet meta data
     */
    public CBPWalletMetaDataType getMCBPWalletMeta() {
        CBPWalletMetaDataType walletMeta;
        Cursor c = mCtx.getContentResolver()
                .query(CBPWalletMetaColumns.CONTENT_URI, null, null, null, null);
        // Never returns null. An empty table yields a default-constructed instance, and only the
        // first row is read.
        if (c.moveToFirst()) {
            walletMeta = new CBPWalletMetaDataType(c);
        } else {
            walletMeta = new CBPWalletMetaDataType();
        }
        c.close();
        return walletMeta;
    }

    /**
     * return whether there are keys for given service reference
     *
     * @param expireTime only keys created after this time are counted
     * @param serviceReference
     * @return true if at least one such key exists
     */
    private boolean hasAvailableTokens(long expireTime, String serviceReference) {
        // The comparison is strict, so a key created exactly at expireTime does not count as
        // available.
        String where = "creation_time" + ">" + expireTime + " AND "
                + "service_reference" + "=" + quote(serviceReference);
        Logger.d(CLASS_TAG, "where: " + where);
        Cursor c = mCtx.getContentResolver().query(CBPKeysetsColumns.CONTENT_URI, null,
                where, null, null);
        int count = c.getCount();
        c.close();
        return count > 0;
    }

    /**
     * get secure session data for some client entity
     *
     * @param entityId
     * @return the secure session data
     */
    public CBPSecureSessionDataType getSecureSession(final int entityId) {
        return new CBPSecureSessionDataType(mCtx, entityId);
    }

    /**
     * get the sort order for the products
     * 
     * @return the slot id of each product, keyed by service reference
     */
    public Map<String, String> getSortOrder() {
        // Maps each product's service reference to its slot id as a decimal string, e.g. reference
        // "r1" with slot 3 gives "r1" -> "3". If the reference is empty, the "sessionId" value
        // from the meta_info JSON is used instead; this is the same key name that
        // createProductEntity passes to addParam. Rows with neither are left out. A later row with
        // the same key overwrites an earlier one.
        Map<String, String> result = new HashMap<String, String>();
        Cursor c = mCtx.getContentResolver().query(ProductColumns.CONTENT_URI, null,
                null, null, null);
        while (c.moveToNext()) {
            String serviceRef = c.getString(c
                    .getColumnIndex("service_reference"));
            if (TextUtils.isEmpty(serviceRef)) {
                // fall back to the session id stored in the meta info
                String metaInfo = c.getString(
                        c.getColumnIndex("meta_info"));
                if (metaInfo != null) {
                    Map<String, String> map = GsonInstance.getGson().fromJson(metaInfo,
                            new TypeToken<Map<String, String>>() {
                            }.getType());
                    serviceRef = map.get("sessionId");
                }
            }
            if (serviceRef != null) {
                // The slot id is stored as text, e.g. 3 becomes "3".
                int slotId = c.getInt(c.getColumnIndex("slot_id"));
                result.put(serviceRef, Integer.toString(slotId));
            }
        }
        c.close();
        return result;
    }

    /**
     * @return TRUE if there are MCB profiles and FALSE if not
     */
    public boolean hasMCBProfiles() {
        Cursor cursor = mCtx.getContentResolver().query(CBPProfileColumns.CONTENT_URI,
                COUNT_PROJECTION, null, null, null);
        int count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex(COUNT_COLLUMN));
        }
        cursor.close();
        return count > 0;
    }

    /**
     * gets the entity id related with the operation id
     *
     * @param operationId : the operation id
     * @return entityId : the entity id related with specified operation id or -1 if not exists
     */
    public int getEntityIdByOperationId(int operationId) {
        String where = "_id" + "=" + operationId;
        Cursor cursor = mCtx.getContentResolver().query(ClientEntityOperationColumns.CONTENT_URI,
                null, where, null, null);
        // -1 when the operation row is missing; getClientIdByOperationId checks for it before
        // looking up the client.
        int entityId = -1;
        if (cursor.moveToFirst()) {
            entityId = cursor.getInt(
                    cursor.getColumnIndex("entity_id"));
        }
        cursor.close();
        return entityId;
    }

    /**
     * Gets the client entity data type related with specified operation id
     *
     * @param operationId
     * @return ClientEntityDataType : the entity data type for the entity id related with this
     * operation id
     */
    public ClientEntityDataType getEntityByOperationId(int operationId) {
        int entityId = getEntityIdByOperationId(operationId);
        // The entity is built even when the operation was not found and the id is -1.
        ClientEntityDataType entity = new ClientEntityDataType(mCtx, entityId);
        return entity;
    }

    /**
     * gets the operation action related with the specified operation id
     *
     * @param operationId
     * @return String : the operation action or the default action if it does not exists
     */
    public String getOperationActionByOperationId(int operationId) {
        String where = "_id" + "=" + operationId;
        Cursor cursor = mCtx.getContentResolver().query(ClientEntityOperationColumns.CONTENT_URI,
                null, where, null, null);
        // This default action is returned when no operation row matches.
        String operationAction = "com.ixnebex.mobilewallet.ACTION";
        if (cursor.moveToFirst()) {
            operationAction = cursor.getString(
                    cursor.getColumnIndex("operation_action"));
        }
        cursor.close();
        return operationAction;
    }

    /**
     * gets the client id related with some operation id through the entity operation data type
     *
     * @param entityOperationId
     * @return the client id or -1 if not found
     */
    public int getClientIdByOperationId(int entityOperationId) {
        int entityId = getEntityIdByOperationId(entityOperationId);
        int clientId = -1;
        if (entityId != -1) {
            clientId = getClientIdByEntityId(entityId);
        }
        return clientId;
    }

    /**
     * gets the client id related with some entity id through the client entity data type
     *
     * @param entityId
     * @return the client id or -1 if not found
     */
    public int getClientIdByEntityId(int entityId) {
        String where = "_id" + "=" + entityId;
        Cursor cursor = mCtx.getContentResolver()
                .query(ClientEntityColumns.CONTENT_URI, null, where, null, null);
        int clientId = -1;
        if (cursor.moveToFirst()) {
            clientId = cursor.getInt(
                    cursor.getColumnIndex("client_id"));
        }
        cursor.close();
        return clientId;
    }

    /**
     * Gets the package name by the client id
     *
     * @param clientId
     * @return String : the package name related with the client id or "" if this client id is
     * unknown
     */
    public String getPackageByClientId(int clientId) {
        String where = "_id" + "=" + clientId;
        Cursor cursor = mCtx.getContentResolver().query(ClientColumns.CONTENT_URI, null,
                where, null, null);
        // Unknown client ids return "" rather than null.
        String packageName = "";
        if (cursor.moveToFirst()) {
            packageName = cursor.getString(
                    cursor.getColumnIndex("package_name"));
        }
        cursor.close();
        return packageName;
    }

    /**
     * Gets the wallet meta list data for some specified sync state
     *
     * @param syncState
     * @return the wallet metas related with some specified sync state
     */
    public WalletMetaListDataType getWalletMetas(int syncState) {
        return new WalletMetaListDataType(mCtx, syncState);
    }

    /**
     * Gets all the wallets that have been added to the mobile wallet.
     *
     * @return the array of wallet metas
     */
    public WalletMetaListDataType getWalletMetas() {
        return new WalletMetaListDataType(mCtx);
    }

    /**
     * Get the specified operation from the database.
     *
     * @param id
     * @return the operation data type for the given id
     */
    public ClientEntityOperationDataType getOperation(int id) {
        return new ClientEntityOperationDataType(id, mCtx);
    }

    /**
     * Gets the operation data type related to some uid.
     *
     * @param uid
     * @return the operation data type for the given uid
     */
    public ClientEntityOperationDataType getOperationByUid(String uid) {
        return new ClientEntityOperationDataType(uid, mCtx);
    }

    /**
     * Gets an operation by specified action and entity id from the database.
     *
     * @param action
     * @param entityId
     * @return the operation data type for the given action and entity id
     */
    public ClientEntityOperationDataType getOperation(String action, int entityId) {
        return new ClientEntityOperationDataType(mCtx, action, entityId);
    }

    /**
     * Gets a client entity based on the combination of entity id and wallet entity id.<br/>
     * Only the dependences of the given main entity id are checked.
     *
     * @param entityStringId
     * @param mainEntityId
     * @return null if entity does not exist
     */
    public ClientEntityDataType getClientEntity(String entityStringId, int mainEntityId) {
        ClientEntityDataType entity = null;
        // The string id match is done in Java over all dependences of the main entity, and the
        // first match wins. entityStringId must not be null, because equals is called on it. The
        // result is null when nothing matches.
        String where = "main_entity_id" + "=" + mainEntityId;
        final Cursor c = mCtx.getContentResolver()
                .query(ClientEntityDependenceColumns.CONTENT_URI, null, where, null, null);
        while (c.moveToNext()) {
            if (entityStringId.equals(c.getString(c.getColumnIndex(
                    "child_entity_string_id")))) {
                entity = new ClientEntityDataType(mCtx, c.getInt(
                        c.getColumnIndex("child_entity_id")));
                break;
            }
        }
        c.close();
        return entity;
    }

    /**
     * Gets a client entity by its entity id.
     *
     * @param entityId
     * @return client entity for the entity id.
     */
    public ClientEntityDataType getClientEntityById(int entityId) {
        return new ClientEntityDataType(mCtx, entityId);
    }

    /**
     * Gets a dependence array for a specific main entity id
     *
     * @param mainEntityId
     * @return array list of dependences for a specific main id
     */
    public List<ClientEntityDependenceDataType> getDependencesForMainEntity(final int mainEntityId) {
        List<ClientEntityDependenceDataType> dependences
                = new ArrayList<ClientEntityDependenceDataType>();
        String where = "main_entity_id" + "=" + mainEntityId;
        final Cursor c = mCtx.getContentResolver()
                .query(ClientEntityDependenceColumns.CONTENT_URI, null, where, null, null);
        while (c.moveToNext()) {
            ClientEntityDependenceDataType dependence = new ClientEntityDependenceDataType(c);
            dependences.add(dependence);
        }
        c.close();
        return dependences;
    }

    /**
     * Remove an entity from the content provider
     *
     * @param entityId
     */
    public void removeEntityById(int entityId) {
        String where = "_id" + "=" + entityId;
        mCtx.getContentResolver().delete(ClientEntityColumns.CONTENT_URI, where, null);
    }

    /**
     * Gets a wallet data based on the wallet id. <br/>
     *
     * @param walletId
     * @return the wallet data type for the wallet id
     */
    public WalletDataType getWalletDataByWalletId(final String walletId) {
        return new WalletDataType(mCtx, walletId);
    }

    /**
     * add the process data to ContentProvider
     *
     * @param operationId
     * @param sessionId
     * @param params
     */
    public void addProcessData(int operationId, String sessionId, Map<String, String> params) {
        // A null or empty map writes nothing. Otherwise one process data row is written per
        // parameter, all sharing the session and operation id.
        if (params != null && params.size() > 0) {
            ContentValues[] valueList = new ContentValues[params.size()];
            String[] keys = new String[params.size()];

            // Filling the pre-sized array keeps keys[i] and the value looked up for it in step.
            // The row order follows the map's iteration order.
            keys = params.keySet().toArray(keys);
            for (int i = 0; i < valueList.length; i++) {
                valueList[i] = new ContentValues();
                valueList[i].put("session", sessionId);
                valueList[i].put("key", keys[i]);
                valueList[i].put("value", params.get(keys[i]));
                valueList[i].put("operation_id", operationId);
            }
            mCtx.getContentResolver()
                    .bulkInsert(ProcessDataColumns.CONTENT_URI, valueList);
        }
    }

    /**
     * Restricts products to the wallet's child entities, plus the state when one is given.
     * Example: children 4 and 7 with a state code of 2 give "entity_id IN (4, 7) AND state = 2". A
     * null state adds no state filter.
     */
    public List<ProductInfoType> getAllProductsForWallet(final int walletEntity,
            ProductState state) {
        final List<ClientEntityDependenceDataType> dependences = getDependencesForMainEntity(
                walletEntity);
        StringBuilder where = new StringBuilder();
        where.append("entity_id" + " IN (");
        final Iterator<ClientEntityDependenceDataType> iter = dependences.listIterator();
        while (iter.hasNext()) {
            where.append(iter.next().getChildEntityId());
            if (iter.hasNext()) {
                where.append(", ");
            }
        }
        where.append(")");
        if (state != null) {
            where.append(" AND " + "state"
                    + " = " + state.getCode());
        }
        Cursor c = mCtx.getContentResolver().query(ProductColumns.CONTENT_URI, null,
                where.toString(), null, null);
        final List<ProductInfoType> products = new ArrayList<ProductInfoType>();
        while (c.moveToNext()) {
            products.add(new ProductInfoType(c));
        }
        c.close();
        return products;
    }

    /**
     * returns the wallet entity id for some child id
     *
     * @param childId
     * @return the main entity id or -1 if not found
     */
    public int getParentEntityByChildId(int childId) {
        int walletEntityId = -1;
        String where = "child_entity_id" + "=" + childId;
        Cursor c = mCtx.getContentResolver()
                .query(ClientEntityDependenceColumns.CONTENT_URI, null, where, null, null);
        // If a child has several parents, the first row's main entity is returned.
        if (c.moveToFirst()) {
            walletEntityId = c.getInt(
                    c.getColumnIndex("main_entity_id"));
        }
        c.close();
        return walletEntityId;
    }

    /**
     * gets the parent entity id related with an operation
     *
     * @param operationId
     * @return parent entity id for some operation id
     */
    public int getParentEntitityIdByOperationId(int operationId) {
        int walletEntityId = -1;
        ClientEntityOperationDataType operation = new ClientEntityOperationDataType(operationId,
                mCtx);
        // An operation without an entity yields -1. An entity with no dependence row is treated as
        // its own parent, which is the case of the wallet entity itself.
        if (operation.getEntityId() != -1) {
            String where = "child_entity_id" + "=" +
                    operation.getEntityId();
            Cursor c = mCtx.getContentResolver()
                    .query(ClientEntityDependenceColumns.CONTENT_URI, null, where, null, null);
            if (c.moveToFirst()) {
                walletEntityId = c.getInt(
                        c.getColumnIndex("main_entity_id"));
            } else {
                // main and child id are the same
                walletEntityId = operation.getEntityId();
            }
            c.close();
        }
        return walletEntityId;
    }

    /**
     * Creates a product and stores in the content provider.
     *
     * @param walletEntityId
     * @param serviceReference
     * @param complexId
     * @param sessionId
     * @param lastState
     * @return product info data type
     */
    public ProductInfoType createProductEntity(int walletEntityId, String serviceReference,
            String complexId, String sessionId, ProductState lastState) {
        // The order matters. The entity row is inserted first because its generated id becomes the
        // dependence's child id and the product's entity id. The dependence then links that child
        // under the wallet entity, and the product is written last. The client id comes from the
        // wallet entity and is -1 if that entity is unknown.
        int clientId = getClientIdByEntityId(walletEntityId);
        ClientEntityDataType entity = new ClientEntityDataType(clientId);
        entity.setEntityId(complexId);
        entity.setEntityType(EntityType.PRODUCT.getValue());
        int id = updateData(entity);
        // The id returned by the insert replaces the unset id, so the dependence and product below
        // refer to the stored row.
        entity.setId(id);
        ClientEntityDependenceDataType dependence = new ClientEntityDependenceDataType();
        dependence.setChildEntityId(entity.getId());
        dependence.setMainEntityId(walletEntityId);
        dependence.setClientId(clientId);
        dependence.setChildEntityStringId(entity.getEntityId());
        updateData(dependence);
        ProductInfoType product = new ProductInfoType(mCtx, entity.getId());
        product.setComplexId(entity.getEntityId());
        product.setLastState(lastState);
        product.setServiceReference(serviceReference);
        // The product starts with both state and last state set to lastState.
        product.setState(lastState);
        product.addParam("sessionId", sessionId);
        id = updateData(product);
        product.setProductId(id);
        return product;
    }

    /**
     * Checks whether a wallet with the same wallet id has already been added and, if it belongs
     * to the same client, moves its dependences to the given entity's wallet and removes it.
     *
     * @param clientEntity
     */
    public void checkExistingWallet(final ClientEntityDataType clientEntity) {
        // Looks for another registered wallet with the same wallet id. Only the first such wallet
        // is considered. If it belongs to the same client, its dependences and client state move
        // onto clientEntity's wallet and the old entity is deleted. Dependences are relinked
        // before the old entity is removed, so they already point at the surviving wallet by then.
        final WalletDataType authWallet = getWalletData(clientEntity.getId());
        final List<WalletDataType> wallets = getAllWalletDatas();
        for (WalletDataType wallet : wallets) {
            // ignore our own entity
            if (authWallet.getEntityId() == wallet.getEntityId()) {
                continue;
            }
            if (authWallet.getWalletId().equals(wallet.getWalletId())) {
                int walletClientId = getClientIdByEntityId(wallet.getEntityId());
                if (walletClientId == clientEntity.getClientId()) {
                    // found existing wallet
                    relinkWalletDependences(authWallet, wallet);
                    removeEntityById(wallet.getEntityId());
                }
                // Stops at the first wallet with a matching wallet id even when it belongs to
                // another client, so later wallets with the same id are never checked.
                break;
            }
        }
    }

    // move the dependent products/services of the unlinked wallet to authenticated wallet
    private void relinkWalletDependences(final WalletDataType authWallet,
            final WalletDataType unlinkedWallet) {
        // Both dependence lists are read before anything is moved. If the authenticated wallet's
        // list were read after relinkEntityDependences, it would also hold the entries just moved
        // over, and the duplicate pass below would match each of them against itself and delete
        // the moved children.
        final List<ClientEntityDependenceDataType> existingDependences =
                getDependencesForMainEntity(unlinkedWallet.getEntityId());
        final List<ClientEntityDependenceDataType> authWalletDependences =
                getDependencesForMainEntity(authWallet.getEntityId());
        // move all dependences to authenticated wallet
        relinkEntityDependences(authWallet.getEntityId(), existingDependences);
        // delete all entities with the same child entity string id if already exist
        removeDupliactedDependences(existingDependences, authWalletDependences);
        // move client state to authenticated wallet
        relinkClientState(authWallet.getEntityId(), unlinkedWallet.getEntityId());
        Logger.e(CLASS_TAG, "existing wallet found");
    }

    /**
     * Removes the duplicated entities if dependant entities contain the same child entity
     * string id.
     *
     * @param existingDependences
     * @param authWalletDependences
     */
    private void removeDupliactedDependences(
            final List<ClientEntityDependenceDataType> existingDependences,
            final List<ClientEntityDependenceDataType> authWalletDependences) {
        // For each child of the authenticated wallet whose child string id also appears among the
        // moved dependences, the authenticated wallet's own child entity is deleted, so the moved
        // one is kept. Example: the auth wallet has child 5 "A" and the old wallet had child 9
        // "A"; entity 5 is removed and 9 stays under the auth wallet. Only the entity row is
        // deleted here, by child entity id.
        for (ClientEntityDependenceDataType newEntity : authWalletDependences) {
            for (ClientEntityDependenceDataType existingEntity : existingDependences) {
                if (existingEntity.getChildEntityStringId().equals(
                        newEntity.getChildEntityStringId())) {
                    removeEntityById(newEntity.getChildEntityId());
                }
            }
        }
    }

    /**
     * set the new wallet entity id for the dependences data and update the dependences using the
     * new wallet entity id
     *
     * @param mainEntityId
     * @param existingDependences
     */
    private void relinkEntityDependences(final int mainEntityId,
            final List<ClientEntityDependenceDataType> existingDependences) {
        // setMainEntityId changes the caller's dependence objects in place. They are then written
        // back through bulkInsert under the new main entity id.
        final ClientEntityDependenceListDataType list = new ClientEntityDependenceListDataType();
        for (ClientEntityDependenceDataType dependence : existingDependences) {
            dependence.setMainEntityId(mainEntityId);
            list.add(dependence);
        }
        updateListData(list);
    }

    /**
     * Adjust the client state after relink the dependant entities of main entity
     *
     * @param authWalletEntityId
     * @param unlinkedWalletEntityId
     */
    private void relinkClientState(int authWalletEntityId, int unlinkedWalletEntityId) {
        // Swaps the entity ids of the two state records and writes both back. Example: auth 3 and
        // unlinked 8; the state read for 8 is stored under 3, and the state read for 3 is stored
        // under 8.
        ClientStateType authState = getClientState(authWalletEntityId);
        ClientStateType unlinkedState = getClientState(unlinkedWalletEntityId);
        unlinkedState.setEntityId(authWalletEntityId);
        authState.setEntityId(unlinkedWalletEntityId);
        updateData(authState);
        updateData(unlinkedState);
    }

    /**
     * Removes the card profile related with some specified service reference
     *
     * @param serviceReference
     */
    public void removeCardProfile(String serviceReference) {
        // A null reference deletes nothing. An empty one is still quoted and used as the filter.
        if (serviceReference != null) {
            String where = "service_reference" + "=" + quote(serviceReference);
            mCtx.getContentResolver().delete(CBPProfileColumns.CONTENT_URI, where, null);
        }
    }

    /**
     * Gets the profile data for specified card referenge
     *
     * @param serviceReference
     * @return the profile data or null if not found
     */
    public CBPProfileData getProfileDataByServiceReference(String serviceReference) {
        String where = "service_reference" + "=" + quote(serviceReference);
        Cursor c = mCtx.getContentResolver().query(CBPProfileColumns.CONTENT_URI, null,
                where, null, null);
        CBPProfileData profile = null;
        if (c.moveToFirst()) {
            profile = new CBPProfileData(c);
        }
        c.close();
        return profile;
    }

    /***
     * Remove single use key from keystore. Information about removed single use key is saved into
     * CBPTransactionDataType object in CBPTransactionsListDataType object
     *
     * @param id singl use key id
     * @param reason single use key status on remove
     */
    public void removeSingleUseKey(final int id, final String reason) {
        // The transaction record is written before the delete because it needs the key's service
        // reference and id from the row. The delete runs even when no row was found, and then it
        // matches nothing.
        Logger.d(CLASS_TAG, "remove single suk");
        final String where = "_id" + "=" + id;
        final Cursor cursor = mCtx.getContentResolver()
                .query(CBPKeysetsColumns.CONTENT_URI, null, where, null, null);
        if (cursor.moveToFirst()) {
            final CBPKeysetData suk = new CBPKeysetData(cursor);
            final CBPTransactionDataType transaction = new CBPTransactionDataType();
            transaction.setServiceReference(suk.getServiceReference());
            transaction.setTokenId(suk.getId());
            transaction.setUsedAt(System.currentTimeMillis());
            transaction.setReason(reason);
            mCtx.getContentResolver().insert(transaction.getContentUri(),
                    transaction.getContentValues());

        }
        cursor.close();
        mCtx.getContentResolver().delete(CBPKeysetsColumns.CONTENT_URI, where, null);
    }

    /**
     * Get CBPTransactionsListDataType object with used single use keys information.
     *
     * @param serviceReference is used as filter value
     * @return object which contains used single use keys information
     */
    public CBPTransactionsListDataType getUsedKeysets(final String serviceReference) {
        // An empty or null reference returns the list without a reference filter.
        return TextUtils.isEmpty(serviceReference) ? new CBPTransactionsListDataType(mCtx) :
                new CBPTransactionsListDataType(mCtx, serviceReference);
    }

    /**
     * Remove all single use keys for some service on wallet. All relates services will be checked
     * as any of them may have a CBP profile.
     *
     * @param walletEntity
     * @param serviceReference the service reference of a service which is passed in the content
     * uri
     */
    public void removeSuksForWallet(int walletEntity, String serviceReference) {
        Logger.d(CLASS_TAG, "remove suks");
        List<String> sref = generateReferences(walletEntity, serviceReference);
        // This empty check is required, not just a log. selectToReferences writes the closing
        // parenthesis only inside its loop, so an empty list would produce "service_reference IN
        // (" with nothing after it.
        if (sref.isEmpty()) {
            Logger.d(CLASS_TAG, "removeSuksForWallet(): no references found");
        } else {
            String where = selectToReferences("service_reference", sref);
            int count = mCtx.getContentResolver().delete(CBPKeysetsColumns.CONTENT_URI, where,
                    null);
            Logger.d(CLASS_TAG, "removed suks where: " + where + ", count: " + count);
        }
    }

    /**
     * Remove all card profiles realted with some service on wallet. All relates services will be
     * checked as any of them may have a CBP profile.
     *
     * @param walletEntity is used as filter id
     * @param serviceReference the service reference of a service which is passed in the content
     * uri
     */
    public void removeProfilesForWallet(int walletEntity, String serviceReference) {
        Logger.d(CLASS_TAG, "remove card profiles");
        List<String> sref = generateReferences(walletEntity, serviceReference);
        if (sref.isEmpty()) {
            Logger.d(CLASS_TAG, "removeProfilesForWallet(): no references found");
        } else {
            String where = selectToReferences("service_reference", sref);
            int count = mCtx.getContentResolver().delete(CBPProfileColumns.CONTENT_URI, where,
                    null);
            Logger.d(CLASS_TAG, "removed profiles where: " + where + ", count: " + count);
        }
    }

    /**
     * converts the list of service references to a sql slector string
     *
     * @param list
     * @return Selector string
     */
    private String selectToReferences(String serviceRef, List<String> list) {
        // Builds a selection on the column named by serviceRef. One value gives "col='a'"; several
        // give an IN list, e.g. ["a", "b'c"] gives "col IN ('a','b''c')". The list must not be
        // empty, because the closing parenthesis is appended only inside the loop.
        String result;
        if (list.size() == 1) {
            result = serviceRef + "=" + quote(list.get(0));
        } else {
            StringBuilder s = new StringBuilder();
            s.append(serviceRef + " IN (");
            for (int i = 0; i < list.size(); i++) {
                s.append(quote(list.get(i)));
                if (i == list.size() - 1) {
                    s.append(")");
                } else {
                    s.append(",");
                }
            }
            result = s.toString();
        }
        return result;
    }

    /**
     * Removes the secure session data of the given wallet entity.
     *
     * @param clientEntityId
     */
    public void removeSecureSessionForWallet(int clientEntityId) {
        Logger.d(CLASS_TAG, "remove secure session data");
        // Secure session rows are keyed by entity id, so all rows for this entity are removed.
        final String where = "entity_id" + "=" + clientEntityId;
        int count = mCtx.getContentResolver().delete(CBPSecureSessionColumns.CONTENT_URI, where,
                null);
        Logger.d(CLASS_TAG, "remove secure session data count: " + count);
    }

    /**
     * Removes the transaction data for some service on wallet. All relates services will be
     * checked as any of them may have a CBP profile.
     *
     * @param walletEntity : is used as filter id
     * @param serviceReference the service reference of a service which is passed in the content
     * uri
     */
    public void removeTransactionsForWallet(int walletEntity, String serviceReference) {
        Logger.d(CLASS_TAG, "remove transactions");
        List<String> sref = generateReferences(walletEntity, serviceReference);
        if (sref.isEmpty()) {
            Logger.d(CLASS_TAG, "removeTransactionsForWallet(): no references found");
        } else {
            String where = selectToReferences("service_reference",
                    sref);
            int count = mCtx.getContentResolver().delete(CBPTransactionsColumns.CONTENT_URI, where,
                    null);
            Logger.d(CLASS_TAG, "removed transactions count: " + count);
        }
    }

    /**
     * get the service references for services to generate selection criteria
     *
     * @param walletEntity
     * @param serviceReference
     * @return the given service reference, or the non-empty references of all wallet products
     */
    private List<String> generateReferences(int walletEntity, String serviceReference) {
        List<String> r = new ArrayList<String>();
        // A non-null reference is used on its own, even when it is empty. Only a null reference
        // widens the search to every product under the wallet.
        if (serviceReference != null) {
            r.add(serviceReference);
        } else {
            List<ProductInfoType> services = getAllProductsForWallet(walletEntity, null);
            for (ProductInfoType s : services) {
                // Products without a service reference are skipped, so '' never enters the IN list
                // built from these references.
                if (!TextUtils.isEmpty(s.getServiceReference())) {
                    r.add(s.getServiceReference());
                }
            }
        }
        return r;
    }
}
