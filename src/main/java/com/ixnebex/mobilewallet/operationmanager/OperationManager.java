/*
 * Keeps the stored set of operations for a client entity up to date as their results come in. New
 * operations are added in batches through the content interface, and any that already exist are
 * skipped. An operation is reset by deleting it and storing a fresh copy with the same entity and
 * action. When a result arrives, operationResultProcessed first applies the operation's own
 * success or failure lists of actions to remove and add. Only when one of those lists is null does
 * it pick a follow-up by entity type and action, and several product handlers read the state of
 * the matching process row to decide. The synchronized add and result methods share one lock on
 * the manager.
 */
package com.ixnebex.mobilewallet.operationmanager;

import android.content.Context;
import android.database.Cursor;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.ServiceContentInterface;
import com.ixnebex.mobilewallet.content.columns.operations.ProcessColumns;
import com.ixnebex.mobilewallet.types.data.ClientEntityDataType;
import com.ixnebex.mobilewallet.types.data.ClientEntityOperationDataType;
import com.ixnebex.mobilewallet.types.data.ClientEntityOperationListDataType;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;

import java.util.List;

/**
 * Handles with general operations
 */
public class OperationManager {

    public static final String CLASS_TAG = "OperationManager";

    /**
     * Store through which this class reads, adds, removes and re-creates operation records; set
     * once in the constructor.
     */
    private ServiceContentInterface mContentInterface;
    /**
     * Passed to the operation and entity constructors, and used to query process rows through the
     * content resolver.
     */
    private final Context mContext;

    public OperationManager(ServiceContentInterface contentInterface, Context context) {
        mContentInterface = contentInterface;
        mContext = context;
    }

    /**
     * Builds one operation per action for the entity and keeps only those whose isNew reports
     * true. It then writes them in a single updateListData call, so passing an action that is
     * already stored does no harm. The list is written even when it ends up empty. Example:
     * actions A and B, where A is already stored for the entity, store only B.
     */
    public synchronized void addNewOperations(final int entityId, String... contractActionsList) {
        Logger.d(CLASS_TAG, "addNewOperations: entityId=%d, count=%d", entityId, contractActionsList == null? 0 : contractActionsList.length);
        ClientEntityOperationListDataType operationsToAdd = new ClientEntityOperationListDataType();
        for (String action : contractActionsList) {
            ClientEntityOperationDataType clientEntityOperationDataType = new ClientEntityOperationDataType(mContext, action, entityId);
            if (!clientEntityOperationDataType.isNew()) {
                Logger.d(CLASS_TAG, "addNewOperation: operation %s already exists. Skipping ...", action);
                continue;
            }
            Logger.d(CLASS_TAG, "addNewOperation: " + action);
            operationsToAdd.add(clientEntityOperationDataType);
        }
        mContentInterface.updateListData(operationsToAdd);
    }

    /**
     * Filters the same way as the varargs form. A null list stores nothing and returns false,
     * while any non-null list, even an empty one, returns true. The result path treats that false
     * as the operation carrying no follow-up list.
     */
    public synchronized boolean addNewOperations(final int entityId, List<String> actions) {
        Logger.d(CLASS_TAG, "addNewOperations: entityId=%d, count=%d", entityId, actions == null? 0 : actions.size());
        boolean result = false;
        if (actions != null)
        {
            ClientEntityOperationListDataType operationsToAdd = new ClientEntityOperationListDataType();
            for (String action : actions) {
                ClientEntityOperationDataType clientEntityOperationDataType = new ClientEntityOperationDataType(mContext,
                        action, entityId);
                if (!clientEntityOperationDataType.isNew()) {
                    Logger.d(CLASS_TAG, "addNewOperation: operation %s already exists. Skipping ...", action);
                    continue;
                }
                Logger.d(CLASS_TAG, "addNewOperation: " + action);
                operationsToAdd.add(clientEntityOperationDataType);
            }
            mContentInterface.updateListData(operationsToAdd);
            result = true;
        }
        return result;
    }

    /**
     * Looks up each action for the entity and removes the match one at a time, without taking the
     * lock the add methods hold.
     */
    public void removeOperations(int entityId, String... contractActionsList) {
        for (String action : contractActionsList)
            removeOperation(mContentInterface.getOperation(action, entityId));
    }

    /**
     * Returns whatever the content interface's removeOperation returns for this record.
     */
    public int removeOperation(ClientEntityOperationDataType operation) {
        Logger.d(CLASS_TAG, "removeOperation: id=%d, action=%s", operation.getId(), operation.getAction());
        return mContentInterface.removeOperation(operation);
    }

    /**
     * Removes the stored record, builds a new object holding only the same entity and action, and
     * stores it with the id that updateData returns. No other fields of the old operation are
     * carried over. The caller's object is not changed, so it still holds the old id.
     */
    public ClientEntityOperationDataType resetOperation(ClientEntityOperationDataType operation) {
        Logger.d(CLASS_TAG, "resetOperation: id=%d, action=%s", operation.getId(), operation.getAction());
        mContentInterface.removeOperation(operation);

        // Built without a context, unlike the add path, so no existing-record check runs before
        // the new record is written.
        ClientEntityOperationDataType newOperation = createOperation(operation.getEntityId(), operation.getAction());
        newOperation.setId(mContentInterface.updateData(newOperation));

        return newOperation;
    }

    private ClientEntityOperationDataType createOperation(int entityId, String action) {
        ClientEntityOperationDataType clientEntityOperationDataType = new ClientEntityOperationDataType();
        clientEntityOperationDataType.setAction(action);
        clientEntityOperationDataType.setEntityId(entityId);
        return clientEntityOperationDataType;
    }

    /**
     * Chooses the success or failure lists by isFinishedSuccessfully. It returns false when the
     * chosen remove list or add list is null.
     */
    private boolean updateOperations(ClientEntityOperationDataType operation) {
        boolean result;
        final int entityId = operation.getEntityId();

        if (operation.isFinishedSuccessfully()) {
            result = updateSuccessedOperations(operation, entityId);
        } else {
            result = updateFailedOperation(operation,entityId);
        }
        return result;
    }

    /**
     * Removes first, then adds. A null remove list stops the work here, so the add list is never
     * applied; updateSuccessedOperations follows the same order.
     */
    private boolean updateFailedOperation(ClientEntityOperationDataType operation, int entityId) {
        boolean result;
        result = removeOperationsList(entityId, operation.getFailRemoveOperations());
        if (result)
        {
            result = addNewOperations(entityId, operation.getFailNewOperations());
        }
        return result;
    }

    private boolean updateSuccessedOperations(ClientEntityOperationDataType operation, int entityId) {
        boolean result;
        result = removeOperationsList(entityId, operation.getSuccessRemoveOperations());
        if (result)
        {
            result = addNewOperations(entityId, operation.getSuccessNewOperations());
        }
        return result;
    }

    /**
     * A null list means the operation has no such list and gives false. An empty list gives true
     * with nothing removed. Removal here goes by entity and action rather than by a stored
     * operation object.
     */
    private boolean removeOperationsList(int entityId, List<String> operations) {
        boolean result;
        if (operations == null) {
            result = false;
        } else {
            for (String operationAction : operations) {
                mContentInterface.removeOperation(entityId, operationAction);
            }
            result = true;
        }
        return result;
    }

    /**
     * Entry point once an operation's result is in. Example: a successful operation whose success
     * remove and add lists are both non-null has them applied, and nothing else happens. If the
     * add list is null, the removals have already run and the method still falls through to the
     * entity lookup. Entity types other than product and wallet get no follow-up. Handlers below
     * call the synchronized addNewOperations again, which Java's reentrant monitor allows on the
     * same thread.
     */
    public synchronized void operationResultProcessed(ClientEntityOperationDataType operation) {
        Logger.d(CLASS_TAG, "operationResultProcessed: action=%s, id=%d, entityId=%s",
                operation.getAction(), operation.getId(), operation.getEntityId());

        boolean operationsUpdated = updateOperations(operation);

        Logger.d(CLASS_TAG, "operationResultProcessed: operationsUpdated=%b", operationsUpdated);
        if (!operationsUpdated) {
            final ClientEntityDataType entityDataType = new ClientEntityDataType(mContext, operation.getEntityId());
            switch (EntityType.fromValue(entityDataType.getEntityType())) {
                case PRODUCT:
                    handleProductOperationProcessed(operation);
                    break;
                case WALLET:
                    handleWalletOperationProcessed(operation);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Wallet operations are reset whatever their action.
     */
    private void handleWalletOperationProcessed(ClientEntityOperationDataType operation) {
        Logger.d(CLASS_TAG, "handleWalletOperationProcessed");
        resetOperation(operation);
    }

    /**
     * Dispatches on the exact action string. Every action without a dedicated handler, including
     * the default case, is reset.
     */
    private void handleProductOperationProcessed(ClientEntityOperationDataType operation) {
        Logger.d(CLASS_TAG, "handleProductOperationProcessed");

        switch (operation.getAction()) {
            case "com.ixnebex.mobilewallet.ACTION_COMMAND_ISSUE_SERVICE":
                onIssueProductOperationProcessed(operation);
                break;
            case "com.evritro.mobilewallet.ACTION_SERVICE_INFO_OPERATION.ACTION_CARD_INFO":
                resetOperation(operation);
                break;
            case "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_LIMITS":
                onP2PLimitsOperationProcessed(operation);
                break;
            case "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_COMMISION":
                onP2PComissionOperationProcessed(operation);
                break;
            case "com.evritro.mobilewallet.ACTION_PAY_ENABLE":
                onPayEnableOperationProcessed(operation);
                break;
            case "com.evritro.mobilewallet.ACTION_PAY_DISABLE":
                onPayDisableOperationProcessed(operation);
                break;
            case "com.evritro.mobilewallet.ACTION_REQUEST_TOKENS":
                onTokensRequestOperationProcessed(operation);
                break;
            case "com.evritro.mobilewallet.ACTION_REQUEST_PROFILE":
                onRequestProfileOperationProcessed(operation);
                break;
            case "com.evritro.mobilewallet.ACTION_CHANGE_MOBILE_PIN":
                onChangeMobilePinProcessed(operation);
                break;
            case "com.ixnebex.mobilewallet.ACTION":
                resetOperation(operation);
                break;
            case "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_TRANSFER":
                resetOperation(operation);
                break;
            default:
                resetOperation(operation);
                break;
        }
    }

    /**
     * Only the first process row whose operation_id matches is read. The query is made before the
     * reset, using the caller's object, which keeps the old id. The operation is reset whatever
     * the state. Only when that state is 2 are the transfer and save-details operations queued for
     * the same entity, each through its own add call.
     */
    private void onP2PComissionOperationProcessed(ClientEntityOperationDataType operation) {
        String where = "operation_id=" + operation.getId();
        Cursor cursor = mContext.getContentResolver().query(ProcessColumns.CONTENT_URI, null, where , null, null);
        resetOperation(operation);
        if (cursor.moveToFirst()) {
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            if (state == 2) {
                addNewOperations(operation.getEntityId(), "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_TRANSFER");
                addNewOperations(operation.getEntityId(), "com.evritro.mobilewallet.ACTION_COMMAND_P2P_SAVE_DETAILS");
            }
        }
        cursor.close();
    }

    /**
     * Same pattern as the commission handler. When the first matching process row has state 2, the
     * commission operation is queued. Its own result can then, through the handler above, queue
     * the transfer. The reset happens whatever the state.
     */
    private void onP2PLimitsOperationProcessed(ClientEntityOperationDataType operation) {
        String where = "operation_id=" + operation.getId();
        Cursor cursor = mContext.getContentResolver().query(ProcessColumns.CONTENT_URI, null, where , null, null);
        resetOperation(operation);
        if (cursor.moveToFirst()) {
            int state = cursor.getInt(cursor.getColumnIndex("state"));
            if (state == 2) {
                addNewOperations(operation.getEntityId(), "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_P2P_COMMISION");
            }
        }
        cursor.close();
    }

    /**
     * Issue results need no extra work beyond a reset.
     */
    private void onIssueProductOperationProcessed(ClientEntityOperationDataType operation) {
        resetOperation(operation);
    }

    /**
     * The operation is reset only when at least one process row matches its id. The state is read
     * only for the log, and with no matching row the operation stays stored unchanged.
     */
    private void onRequestProfileOperationProcessed(ClientEntityOperationDataType operation) {
        String where = "operation_id=" + operation.getId();
        Cursor c = mContext.getContentResolver().query(ProcessColumns.CONTENT_URI, null, where , null, null);
        Logger.d(CLASS_TAG, "onRequestProfileOperationProcessed: processes count=%d", c.getCount());
        if (c.moveToFirst()) {
            int state = c.getInt(c.getColumnIndex("state"));
            Logger.d(CLASS_TAG, "onRequestProfileOperationProcessed: state=%d", state);
            resetOperation(operation);
        }
        c.close();
    }

    /**
     * Follows the same rule as the profile handler: reset only when a matching process row exists.
     */
    private void onChangeMobilePinProcessed(final ClientEntityOperationDataType operation) {
        String where = "operation_id=" + operation.getId();
        Cursor c = mContext.getContentResolver().query(ProcessColumns.CONTENT_URI, null, where , null, null);
        Logger.d(CLASS_TAG, "onChangeMobilePinProcessed: processes count=%d", c.getCount());
        if (c.moveToFirst()) {
            int state = c.getInt(c.getColumnIndex("state"));
            Logger.d(CLASS_TAG, "onChangeMobilePinProcessed: state=%d", state);
            resetOperation(operation);
        }
        c.close();
    }

    /**
     * Follows the same rule as the profile handler: reset only when a matching process row exists.
     */
    private void onTokensRequestOperationProcessed(ClientEntityOperationDataType operation) {
        String where = "operation_id=" + operation.getId();
        Cursor c = mContext.getContentResolver().query(ProcessColumns.CONTENT_URI, null, where , null, null);
        Logger.d(CLASS_TAG, "onTokensRequestOperationProcessed: processes count=%d", c.getCount());
        if (c.moveToFirst()) {
            int state = c.getInt(c.getColumnIndex("state"));
            Logger.d(CLASS_TAG, "onTokensRequestOperationProcessed: state=%d", state);
            resetOperation(operation);
        }
        c.close();
    }

    /**
     * Resets the operation only when the first matching row's state is 0 or 2. Any other state, or
     * no matching row, leaves the stored operation as it is.
     */
    private void onPayDisableOperationProcessed(ClientEntityOperationDataType operation) {
        String where = "operation_id=" + operation.getId();
        Cursor c = mContext.getContentResolver().query(ProcessColumns.CONTENT_URI, null, where , null, null);
        Logger.d(CLASS_TAG, "onPayDisableOperationProcessed: processes count=%d", c.getCount());
        if (c.moveToFirst()) {
            int state = c.getInt(c.getColumnIndex("state"));
            Logger.d(CLASS_TAG, "onPayDisableOperationProcessed: state=%d", state);
            switch (state) {
                case 0:
                    resetOperation(operation);
                    break;
                case 2:
                    resetOperation(operation);
                    break;
                default:
                    break;
            }
        }
        c.close();
    }

    /**
     * Uses the same state rule as the pay-disable handler: states 0 and 2 reset, and anything else
     * leaves the operation stored.
     */
    private void onPayEnableOperationProcessed(ClientEntityOperationDataType operation) {
        String where = "operation_id=" + operation.getId();
        Cursor c = mContext.getContentResolver().query(ProcessColumns.CONTENT_URI, null, where , null, null);
        Logger.d(CLASS_TAG, "onPayEnableOperationProcessed: processes count=%d", c.getCount());
        if (c.moveToFirst()) {
            int state = c.getInt(c.getColumnIndex("state"));
            Logger.d(CLASS_TAG, "onPayEnableOperationProcessed: state=%d", state);
            switch (state) {
                case 0:
                    resetOperation(operation);
                    break;
                case 2:
                    resetOperation(operation);
                    break;
                default:
                    break;
            }
        }
        c.close();
    }
}
