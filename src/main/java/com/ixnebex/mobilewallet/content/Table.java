/*
 * Maps each table the wallet's content provider serves to its table name, its content URI and its
 * MIME type. The URI comes from the matching columns class. Every type string follows one pattern:
 * the Android directory prefix "vnd.android.cursor.dir/", then "vnd.mobilewallet.", then the name
 * given in the first argument. The values are fixed when the enum loads and are read only through
 * the three getters.
 */
package com.ixnebex.mobilewallet.content;

import android.net.Uri;

import com.ixnebex.mobilewallet.content.api.ClientColumns;
import com.ixnebex.mobilewallet.content.api.ClientEntityColumns;
import com.ixnebex.mobilewallet.content.api.ClientEntityDependenceColumns;
import com.ixnebex.mobilewallet.content.api.ClientEntityOperationColumns;
import com.ixnebex.mobilewallet.content.api.EntityDependanceProductsColumns;
import com.ixnebex.mobilewallet.content.columns.MockColumns;
import com.ixnebex.mobilewallet.content.columns.ServiceStateColumns;
import com.ixnebex.mobilewallet.content.columns.TemporaryApplicationDataColumns;
import com.ixnebex.mobilewallet.content.columns.TestDataColumns;
import com.ixnebex.mobilewallet.content.columns.WalletMetaColumns;
import com.ixnebex.mobilewallet.content.columns.WalletStateColumns;
import com.ixnebex.mobilewallet.content.columns.client.LockStateColumns;
import com.ixnebex.mobilewallet.content.columns.client.NotificationColumns;
import com.ixnebex.mobilewallet.content.columns.entity.product.ProductColumns;
import com.ixnebex.mobilewallet.content.columns.entity.wallet.ClientStateColumns;
import com.ixnebex.mobilewallet.content.columns.entity.wallet.UserDataColumns;
import com.ixnebex.mobilewallet.content.columns.entity.wallet.WalletDataColumns;
import com.ixnebex.mobilewallet.content.columns.operations.FullOperationDataViewColumns;
import com.ixnebex.mobilewallet.content.columns.operations.ProcessColumns;
import com.ixnebex.mobilewallet.content.columns.operations.ProcessDataColumns;
import com.ixnebex.mobilewallet.content.columns.operations.TimeoutColumns;

/**
 * Each constant takes three values in order: table name, content URI, content type. A new table
 * needs all three and a columns class that exposes its CONTENT_URI.
 */
public enum Table {

    /**
     * The type string ends in the same name as the first argument; keep the two equal when adding
     * or renaming an entry.
     */
    CLIENT(
            "client",
            ClientColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.client"),

    CLIENT_ENTITY(
            "client_entity",
            ClientEntityColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.client_entity"),

    CLIENT_ENTITY_OPERATION(
            "client_entity_operation",
            ClientEntityOperationColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.client_entity_operation"),

    LOCK_STATE(
            "lock_state",
            LockStateColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.lock_state"),

    MOCK(
            "mock",
            MockColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.mock"),

    NOTIFICATION(
            "notification",
            NotificationColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.notification"),

    PROCESS(
            "process",
            ProcessColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.process"),

    PROCESS_DATA(
            "process_data",
            ProcessDataColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.process_data"),

    PRODUCT(
            "product",
            ProductColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.product"),

    SERVICE_STATE(
            "service_state",
            ServiceStateColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.service_state"),

    TEMPORARY_APPLICATION_DATA(
            "temporary_application_data",
            TemporaryApplicationDataColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.temporary_application_data"),

    TEST_DATA(
            "test_data",
            TestDataColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.test_data"),

    TIMEOUT(
            "timeout",
            TimeoutColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.timeout"),

    USER_DATA(
            "user_data",
            UserDataColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.user_data"),

    WALLET_DATA(
            "wallet_data",
            WalletDataColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.wallet_data"),

    CLIENT_STATE(
            "client_state",
            ClientStateColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.client_state"),

    WALLET_STATE(
            "wallet_state",
            WalletStateColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.wallet_state"),

    WALLET_META(
            "wallet_meta",
            WalletMetaColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.wallet_meta"),

    CLIENT_ENTITY_DEPENDENCE(
            "client_entity_dependence",
            ClientEntityDependenceColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.client_entity_dependence"),

    /**
     * Here the name string differs from the constant name, so code that looks up by name must use
     * the string, not the constant.
     */
    VIEW_ENTITY_DEPENDENCE_PRODUCT(
            "entity_main_dependance_and_product",
            EntityDependanceProductsColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.entity_main_dependance_and_product"),

    VIEW_FULL_OPERATION_DATA(
            "full_operation_data",
            FullOperationDataViewColumns.CONTENT_URI,
            "vnd.android.cursor.dir/vnd.mobilewallet.full_operation_data"),
    /**
     * The semicolon ends the constant list; new constants go before it.
     */
    ;


    /**
     * These fields are set only in the constructor and have no setters, so each constant's values
     * never change.
     */
    private String mTableName;
    private String mContentType;

    private Uri mUri;

    /**
     * The argument order differs from the field order above: the URI comes second and the content
     * type third.
     */
    private Table(String tableName, Uri uri, String contentType) {
        mTableName = tableName;
        mUri = uri;
        mContentType = contentType;
    }

    /**
     * A directory MIME type, standing for a set of rows rather than a single row.
     */
    public String getContentType() {
        return mContentType;
    }

    /**
     * The same Uri object the columns class exposes; nothing is built here.
     */
    public Uri getUri() {
        return mUri;
    }

    public String getTableName() {
        return mTableName;
    }

}
