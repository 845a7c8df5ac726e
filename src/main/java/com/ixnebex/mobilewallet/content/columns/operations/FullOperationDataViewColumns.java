/*
 * Defines a SQL view that joins each client_entity_operation row to its client_entity row. Every
 * operation row then carries the entity's string entity_id under the name string_entity_id. The
 * view gets its own content URI and MIME types.
 */
package com.ixnebex.mobilewallet.content.columns.operations;

import android.content.ContentResolver;
import android.net.Uri;

public interface FullOperationDataViewColumns {

    String VIEW_NAME = "full_operation_data";

    String STRING_ENTITY_ID = "string_entity_id";
    String PROCESS_PREFIX = "process";
    String ENTITY_PREFIX = "entity";
    String PROCESS_DATA_PREFIX = "process_data";

    /**
     * IF NOT EXISTS makes a repeat run a no-op, but it also leaves an older view in place if this
     * definition changes. The inner join drops any operation whose entity_id matches no
     * client_entity._id.
     */
    String CREATE_VIEW =
            "CREATE VIEW IF NOT EXISTS " + VIEW_NAME + " AS "
            + " SELECT client_entity.entity_id AS " + STRING_ENTITY_ID
                + ", client_entity_operation.* "
                    + " FROM client_entity_operation INNER JOIN client_entity"
                    + " ON client_entity_operation.entity_id"
                    + " = client_entity._id"
            + ";";

    Uri CONTENT_URI = Uri.parse("content://com.evritro.walletagent.mobilewalletcontentprovider/" + VIEW_NAME);
    String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.mobilewallet." + VIEW_NAME;
    String CONTENT_ITEMTYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.mobilewallet." + VIEW_NAME;
}
