/*
 * Builds metadata bundles for operations by merging two queries over the same operation ids: one
 * row per process with its state, and key/value data rows. Both queries sort by operation_id
 * ascending, and createExtrasMeta walks them in step like a merge join, so the two sort orders
 * must stay identical. getExtras puts the data cursor on its first row before the merge and closes
 * both cursors afterwards.
 */
package com.evritro.wallet.sdk.service.content.utils.helpers.extras;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;

import com.ixnebex.mobilewallet.content.columns.operations.ProcessColumns;
import com.ixnebex.mobilewallet.content.columns.operations.ProcessDataColumns;
import com.evritro.wallet.sdk.service.content.utils.SelectionUtils;

public class OperarionExtrasHelper implements ExtrasHelper {

    private ContentResolver mResolver;


    public OperarionExtrasHelper(ContentResolver resolver) {

        mResolver = resolver;
    }

    @Override
    public SparseArray<Bundle> getExtras(int[] ids) {

        Cursor processesCursor = createProcessesMetaCursor(ids);
        Cursor processesDataCursor = createProcessDataMetaCursor(ids);

        // The merge reads the current data row before advancing, so the data cursor must start on
        // its first row. With no data rows isAfterLast is true, and every bundle gets only the
        // state.
        processesDataCursor.moveToFirst();

        SparseArray<Bundle> operationsMeta = createExtrasMeta(processesCursor,
                processesDataCursor);

        processesCursor.close();
        processesDataCursor.close();

        return operationsMeta;

    }

    private SparseArray<Bundle> createExtrasMeta(Cursor processesCursor, Cursor processesDataCursor) {
        SparseArray<Bundle> metas = new SparseArray<>();

        int processOperationIdColumnIndex = processesCursor
                .getColumnIndex("operation_id");
        int processStateColumnIndex = processesCursor.getColumnIndex("state");


        int processDataOperationIdColumnIndex = processesDataCursor
                .getColumnIndex("operation_id");
        int processDataKeyColumnIndex = processesDataCursor.getColumnIndex("key");
        int processDataValueColumnIndex = processesDataCursor
                .getColumnIndex("value");

        // Example: process rows for operations 3 and 5 with data rows (3,a,x), (3,b,y), (5,c,z)
        // give 3 mapped to {a:x, b:y, state} and 5 mapped to {c:z, state}.
        while (processesCursor.moveToNext()) {

            Bundle meta = new Bundle();

            int operationId = processesCursor.getInt(processOperationIdColumnIndex);

            if (!processesDataCursor.isAfterLast()) {

                int processDataOperationId = processesDataCursor
                        .getInt(processDataOperationIdColumnIndex);
                // Consumes each consecutive data row for this operation. A row for a later
                // operation is left under the cursor for the next process row.
                while (processDataOperationId == operationId) {

                    String key = processesDataCursor.getString(processDataKeyColumnIndex);
                    String value = processesDataCursor.getString(processDataValueColumnIndex);
                    meta.putString(key, value);

                    // When the data cursor moves past its last row the loop stops, and isAfterLast
                    // then skips the data step for every remaining process.
                    if (!processesDataCursor.moveToNext()) {
                        break;
                    }
                    processDataOperationId = processesDataCursor
                            .getInt(processDataOperationIdColumnIndex);
                }

            }

            int state = processesCursor.getInt(processStateColumnIndex);
            // Put after the data keys, so a data row whose key is state is overwritten by the
            // process state.
            meta.putInt("state", state);

            metas.put(operationId, meta);
        }

        return metas;

    }

    private Cursor createProcessesMetaCursor(int[] ids) {

        String sortOrder = "operation_id ASC";
        String selection = SelectionUtils.getSelectionString("operation_id", ids);
        Cursor cursor = mResolver.query(ProcessColumns.CONTENT_URI, null, selection, null,
                sortOrder);
        return cursor;
    }

    private Cursor createProcessDataMetaCursor(int[] ids) {

        String sortOrder = "operation_id ASC";

        String selection = SelectionUtils.getSelectionString("operation_id", ids);
        Cursor cursor = mResolver.query(ProcessDataColumns.CONTENT_URI, null, selection, null,
                sortOrder);
        return cursor;
    }

}
