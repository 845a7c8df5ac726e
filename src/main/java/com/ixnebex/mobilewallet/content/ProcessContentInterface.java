/*
 * Reads and writes the rows behind running service processes through the app's content resolver.
 * These are process rows keyed by session, key/value data per session, and timeout rows keyed by
 * type and session. Stored process rows are turned back into AsyncProcess or SyncProcess objects,
 * each given its stored timeout, its session, this interface and the flags and codes from the row.
 * addTimeout writes a starter code and a start time, and getTimeout later rebuilds a timeout from
 * those same columns. Cleanup is split into separate calls: process rows, their data and their
 * timeouts are each deleted on their own.
 */
package com.ixnebex.mobilewallet.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.api.ClientEntityDependenceColumns;
import com.ixnebex.mobilewallet.content.api.ClientEntityOperationColumns;
import com.ixnebex.mobilewallet.content.columns.operations.ProcessColumns;
import com.ixnebex.mobilewallet.content.columns.operations.ProcessDataColumns;
import com.ixnebex.mobilewallet.content.columns.operations.TimeoutColumns;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.EventLooper;
import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.service.processes.AsyncProcess;
import com.ixnebex.mobilewallet.service.processes.SyncProcess;
import com.ixnebex.mobilewallet.service.processes.TimeoutStateListener;
import com.ixnebex.mobilewallet.service.timeouts.ProcessTimeout;
import com.ixnebex.mobilewallet.service.timeouts.Timeout;
import com.ixnebex.mobilewallet.service.timeouts.TimeoutResolver;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.ClientEntityOperationDataType;
import com.ixnebex.mobilewallet.types.data.WalletDataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCodeResolver;

public class ProcessContentInterface {

    /**
     * Tag passed to every Logger.d call in this class.
     */
    private static final String CLASS_TAG = "PROCESS CONTENT INTERACE";

    /**
     * Context whose content resolver serves every query, insert and delete here; it is set once in
     * the constructor.
     */
    private Context mCtx;

    public ProcessContentInterface(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Shared session lookup on the process table; callers read only the first row and must close
     * the cursor.
     */
    private Cursor getProcessCursorBySessionId(String sessionId) {
        String where = "session=?";
        String[] whereArgs = new String[]{String.valueOf(sessionId)};
        return mCtx.getContentResolver().query(ProcessColumns.CONTENT_URI, null, where, whereArgs, null);
    }

    /**
     * Returns the operation_id of the first process row for the session, or -1 when no row
     * matches.
     */
    public int getOperationIdBySessionId(String sessionId) {

        Logger.d(CLASS_TAG, "getOperationIdBySessionId");

        Cursor c = getProcessCursorBySessionId(sessionId);
        int operationId = -1;

        // moveToFirst is false on an empty cursor, so the -1 default stands.
        if (c.moveToFirst()) {
            operationId = c.getInt(c.getColumnIndex("operation_id"));
        }
        c.close();
        return operationId;
    }

    /**
     * Rebuilds the first process row stored for the session, or returns null when there is none;
     * the looper and listener are handed on to the new process.
     */
    public AbstractProcess getProcessBySessionId(String sessionId, EventLooper looper, TimeoutStateListener listener) {
        AbstractProcess process = null;
        Cursor c = getProcessCursorBySessionId(sessionId);
        c.moveToFirst();
        // On an empty cursor isAfterLast is true, so this check is what yields null.
        if (!c.isAfterLast()) {
            process = getProcessByCursor(c, looper, listener);
        }
        c.close();
        return process;
    }

    /**
     * Builds a process from the cursor's current row without moving the cursor, so getAllProcesses
     * can call it once per row. Returns null if neither factory gives a process.
     */
    private AbstractProcess getProcessByCursor(Cursor c, EventLooper looper, TimeoutStateListener listener) {

        Logger.d(CLASS_TAG, "getProcess");

        int responceCode = c.getInt(c.getColumnIndex("last_code"));
        int responceType = c.getInt(c.getColumnIndex("last_type"));
        int state = c.getInt(c.getColumnIndex("state"));

        ServiceResultId resultId = ServiceResultId.find(c.getInt(c.getColumnIndex("result_id")));

        AbstractProcess process = null;

        // An async result id tries the async factory first; if that yields null, or the id is not
        // async, the sync factory is tried.
        if (resultId.isAsync())
            process = AsyncProcess.createAsyncProcess(looper, resultId, listener);

        if (process == null) {
            process = SyncProcess.createSyncProcess(looper, resultId, listener);
        }

        if (process != null) {
            String sessionId = c.getString(c.getColumnIndex("session"));
            // The timeout is looked up by this row's session and result id, so it comes from the
            // timeout rows stored for that session.
            process.setProcessTimeout(getProcessTimeout(sessionId, resultId));
            process.setContentInterface(this);
            process.setSession(sessionId);

            ContentResponseCode code;

            // Negative last_code values are client status codes and need no type. Zero or above
            // are looked up by type and code. The row of an immediate reply holds no code.
            if (c.isNull(c.getColumnIndex("last_code"))) {
                code = null;
            } else if (responceCode >= 0) {
                code = ContentResponseCodeResolver.findBy(responceType, responceCode);
            } else {
                code = ClientStatusCode.find(responceCode);
            }

            // foreground, failed and not_valuable are integer flags where only 1 means true; 0 or
            // any other value reads as false.
            process.setForeground(c.getInt(c.getColumnIndex("foreground")) == 1);
            process.setTimeouted(c.getInt(c.getColumnIndex("failed")) == 1);
            process.setNotValuable(c.getInt(c.getColumnIndex("not_valuable")) == 1);
            process.setOperationId(c.getInt(c.getColumnIndex("operation_id")));
            process.setCode(code);
            process.setState(state);
            // _id is the provider's row id, the same value addProcess returns for the inserted
            // row.
            process.setId(c.getInt(c.getColumnIndex("_id")));
        }
        return process;
    }

    /**
     * Inserts the process's own content values as a new process row and returns the row id. A
     * process whose operation id is -1 is not stored, and -1 is returned.
     */
    public int addProcess(AbstractProcess process) {
        Logger.d(CLASS_TAG, "addProcess");
        Logger.d(CLASS_TAG, "process.getResultId(): " + process.getResultId());

        int id = -1;
        if (process.getOperationId() != -1) {
            ContentValues processValues = process.getContentValues();
            Logger.d(CLASS_TAG, "UPDATE_DATA " + processValues);

            // parseId reads the trailing number of the inserted row's URI, so a URI ending in /12
            // gives 12; the long is then narrowed to int.
            id = (int) ContentUris.parseId(mCtx.getContentResolver().insert(ProcessColumns.CONTENT_URI, processValues));
        }
        return id;
    }

    /**
     * Rebuilds one process per stored row, in the order the provider returns them; an empty table
     * gives an empty list.
     */
    public List<AbstractProcess> getAllProcesses(EventLooper looper, TimeoutStateListener listener) {
        List<AbstractProcess> processes = new ArrayList<AbstractProcess>();

        Cursor c = mCtx.getContentResolver().query(ProcessColumns.CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) {
            processes.add(getProcessByCursor(c, looper, listener));
        }
        c.close();

        return processes;
    }

    /**
     * Reads last_code and last_type of the first row for the session; with no row both stay 0, so
     * findBy(0, 0) is tried.
     */
    public ContentResponseCode getLastCode(String sessionId) {
        int code = 0;
        int type = 0;

        String where = "session=?";
        String[] whereArgs = new String[]{String.valueOf(sessionId)};
        Cursor c = mCtx.getContentResolver().query(ProcessColumns.CONTENT_URI, null, where, whereArgs, null);

        c.moveToFirst();
        if (!c.isAfterLast()) {
            code = c.getInt(c.getColumnIndex("last_code"));
            type = c.getInt(c.getColumnIndex("last_type"));
        }
        c.close();
        ContentResponseCode contentResponseCode;
        // Any exception from the type-and-code lookup falls back to ClientStatusCode.find with the
        // same code.
        try {
            contentResponseCode = ContentResponseCodeResolver.findBy(type, code);
        } catch (Exception e) {
            contentResponseCode = ClientStatusCode.find(code);
        }

        return contentResponseCode;
    }

    /**
     * Writes one process_data row per parameter in one bulkInsert, each tagged with the session
     * and operation id. A null or empty parameter map writes nothing.
     */
    public void storeTemporaryData(AbstractProcess process) {
        String sessionId = process.getSessionId();
        int operationId = process.getOperationId();
        Map<String, String> params = process.getParams();
        if (params != null && params.size() > 0) {
            ContentValues values[] = new ContentValues[params.size()];
            String[] keys = new String[params.size()];
            // The array is sized to the map, so toArray fills it in place and keys[i] lines up
            // with values[i].
            keys = params.keySet().toArray(keys);

            for (int i = 0; i < values.length; i++) {
                values[i] = new ContentValues();
                values[i].put("session", sessionId);
                values[i].put("key", keys[i]);
                values[i].put("value", params.get(keys[i]));
                values[i].put("operation_id", operationId);
            }
            mCtx.getContentResolver().bulkInsert(ProcessDataColumns.CONTENT_URI, values);
        }
    }

    /**
     * Returns the session's stored pairs, read in _id order, so a key stored twice keeps its later
     * value: a=1 then a=2 gives a=2. No rows give an empty map.
     */
    public Map<String, String> getTemporaryData(String sessionId) {
        Map<String, String> data = new HashMap<String, String>();
        String where = "session=?";
        String[] whereArgs = new String[]{String.valueOf(sessionId)};
        String order = "_id ASC";
        Cursor c = mCtx.getContentResolver().query(ProcessDataColumns.CONTENT_URI, null, where, whereArgs, order);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String key = c.getString(c.getColumnIndex("key"));
            String value = c.getString(c.getColumnIndex("value"));
            data.put(key, value);
            c.moveToNext();
        }
        c.close();
        return data;
    }

    /**
     * Deletes only the session's process_data rows; process and timeout rows are removed by
     * removeProcess and removeTimeout.
     */
    public void clearTemporaryData(String sessionId) {
        String where = "session=?";
        String[] whereArgs = new String[]{String.valueOf(sessionId)};
        mCtx.getContentResolver().delete(ProcessDataColumns.CONTENT_URI, where, whereArgs);
    }

    /**
     * The cast expects TimeoutResolver to give a ProcessTimeout for the PROCESS type; a null
     * result passes through unchanged.
     */
    public ProcessTimeout getProcessTimeout(String sessionId, ServiceResultId result) {
        return (ProcessTimeout) getTimeout(TimeoutColumns.TimeoutType.PROCESS, sessionId, result);
    }

    /**
     * Rebuilds a timeout of the given type from the last row the query returns, also matching the
     * session when one is given. A null session matches that type in every session. Returns null
     * when no row matches or when the code or the timeout cannot be resolved.
     */
    private Timeout getTimeout(TimeoutColumns.TimeoutType timeoutType, String sessionId, ServiceResultId result) {
        Timeout timeout = null;

        // The type code is written into the SQL text directly; only the session goes through a
        // bound argument.
        String where = "type=" + timeoutType.getCode();
        String[] whereArgs = null;
        if (sessionId != null) {
            where += " AND session_id=?";
            whereArgs = new String[]{sessionId};
        }
        Cursor c = mCtx.getContentResolver().query(TimeoutColumns.CONTENT_URI, null, where, whereArgs, null);

        // On an empty cursor moveToLast fails and isAfterLast is true, so null is returned.
        c.moveToLast();
        if (!c.isAfterLast()) {
            int responseCode = c.getInt(c.getColumnIndex("response_code"));
            int responseType = c.getInt(c.getColumnIndex("response_type"));
            long timeoutStart = c.getLong(c.getColumnIndex("start_time"));
            ContentResponseCode code = null;

            if (responseCode < 0)
                code = ClientStatusCode.find(responseCode);
            else
                code = ContentResponseCodeResolver.findBy(responseType, responseCode);

            if (code != null) {
                // The timeout is chosen from its type, the stored starter code and the caller's
                // result id; the stored start_time is then applied through moveTimeout.
                timeout = TimeoutResolver.find(timeoutType, code, result);
                if (timeout != null) {
                    timeout.moveTimeout(timeoutStart);

                    Logger.d(CLASS_TAG, "get timeout.getProcessResult(): " + result);
                    Logger.d(CLASS_TAG, "get timeout.getTimeout(): " + timeout.getTimeout());
                    Logger.d(CLASS_TAG, "get timeout.getStarterCode(): " + timeout.getStarterCode());
                    Logger.d(CLASS_TAG, "get timeout.getTimeoutCode(): " + timeout.getTimeoutCode());
                    Logger.d(CLASS_TAG, "get timeout:sessionId: " + sessionId);
                }
            }
        }
        c.close();
        return timeout;
    }

    /**
     * Stores the starter code, its type code and the current time as start_time, the three columns
     * getTimeout reads back, so both sides must stay matched. The timeout length is not stored; it
     * is found again through TimeoutResolver.
     */
    public void addTimeout(Timeout timeout, TimeoutColumns.TimeoutType type, String sessionId) {

        Logger.d(CLASS_TAG, "add timeout.getTimeout(): " + timeout.getTimeout());
        Logger.d(CLASS_TAG, "add timeout.getStarterCode(): " + timeout.getStarterCode());
        Logger.d(CLASS_TAG, "add timeout.getTimeoutCode(): " + timeout.getTimeoutCode());
        Logger.d(CLASS_TAG, "add timeout:sessionId: " + sessionId);

        ContentValues values = new ContentValues();
        values.put("response_code", timeout.getStarterCode().getCode());
        values.put("response_type", timeout.getStarterCode().getType().getCode());
        values.put("start_time", System.currentTimeMillis());
        values.put("type", type.getCode());
        values.put("session_id", sessionId);

        mCtx.getContentResolver().insert(TimeoutColumns.CONTENT_URI, values);
    }

    /**
     * Deletes every timeout row of the session, whatever its type.
     */
    public void removeTimeout(String sessionId) {
        String where = "session_id=?";
        String[] whereArgs = new String[]{String.valueOf(sessionId)};
        mCtx.getContentResolver().delete(TimeoutColumns.CONTENT_URI, where, whereArgs);
    }

    /**
     * Deletes the timeouts of this type across all sessions.
     */
    public void removeTimeout(TimeoutColumns.TimeoutType type) {
        String where = "type=" + type.getCode();
        mCtx.getContentResolver().delete(TimeoutColumns.CONTENT_URI, where, null);
    }

    /**
     * Deletes only the process rows; the session's process_data and timeout rows stay until their
     * own calls clear them.
     */
    public void removeProcess(String sessionId) {
        String where = "session=?";
        String[] whereArgs = new String[]{String.valueOf(sessionId)};
        mCtx.getContentResolver().delete(ProcessColumns.CONTENT_URI, where, whereArgs);
    }

    /**
     * Like the session lookup, but matches operation_id, which is written into the SQL text; only
     * the first matching row is rebuilt.
     */
    public AbstractProcess getProcessByOperationId(int operationId, EventLooper looper, TimeoutStateListener listener) {
        AbstractProcess process = null;
        String where = "operation_id=" + operationId;
        Cursor c = mCtx.getContentResolver().query(ProcessColumns.CONTENT_URI, null, where, null, null);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            process = getProcessByCursor(c, looper, listener);
        }
        c.close();
        return process;
    }

    /**
     * Looks one level up in ClientEntityDependenceColumns.
     *
     * @param operationId
     * @return main entity id of the operation's entity if it has a parent in ClientEntityDependenceColumns,
     * otherwise the operation's own entity id, or -1 if the operation has no entity.
     */

    public int getParentEntitityIdForOperationEntity(int operationId) {
        int parentEntityId = -1;

        ClientEntityOperationDataType operation = new ClientEntityOperationDataType(operationId, mCtx);

        if (operation.getEntityId() != -1) {
            String where = "child_entity_id=" + operation.getEntityId();
            Cursor c = mCtx.getContentResolver().query(ClientEntityDependenceColumns.CONTENT_URI, null, where, null, null);

            // If several dependence rows name this child, only the first one returned is used.
            if (c.moveToFirst()) {
                parentEntityId = c.getInt(c.getColumnIndex("main_entity_id"));
            } else {
                parentEntityId = operation.getEntityId();
            }
            c.close();
        }

        return parentEntityId;
    }

    /**
     * Resolves the wallet id by loading the wallet data of the process's wallet entity.
     */
    public String getWalletIdForProcess(AbstractProcess process) {
        int walletEntityId = process.getWalletEntityId();
        WalletDataType walletData = new WalletDataType(mCtx, walletEntityId);
        return walletData.getWalletId();
    }

    /**
     * Deletes operation rows that have an operation_uid and whose _id is not the operation id of
     * any given process. For operation ids 3 and 7 the filter is "operation_uid IS NOT NULL AND
     * _id NOT IN (3,7)". An empty list deletes every row with an operation_uid.
     */
    public void clearOperationsWithoutProcesses(List<AbstractProcess> processes) {
        StringBuilder sb = new StringBuilder();

        String where = "operation_uid IS NOT NULL";

        if (!processes.isEmpty()) {
            sb.append(" AND _id NOT IN (");
            // A comma follows each id except the last, which gets the closing parenthesis.
            for (int i = 0; i < processes.size(); i++) {
                sb.append(processes.get(i).getOperationId());
                if (i == processes.size() - 1)
                    sb.append(")");
                else
                    sb.append(",");
            }
        }

        String in = sb.toString();

        // For an empty list sb stays empty, so only the base condition is used.
        if (!TextUtils.isEmpty(in))
            where += in;

        Logger.d(CLASS_TAG, "clearOperationsWithoutProcesses - where : " + where);
        mCtx.getContentResolver().delete(ClientEntityOperationColumns.CONTENT_URI, where, null);
    }
}
