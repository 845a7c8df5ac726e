package com.ixnebex.mobilewallet.content.api;

import android.net.Uri;

import com.ixnebex.mobilewallet.content.WalletContentProvider;

/**
 * The list of all columns for the entity_main_dependance_and_product view.
 */
public interface EntityDependanceProductsColumns {
    /** Content Uri **/
    public static final Uri    CONTENT_URI                                    = Uri.parse("content://"
                                                                                       + WalletContentProvider.AUTHORITY
                                                                                       + "/"
                                                                                       + EntityDependanceProductsColumns.VIEW_NAME);

    // Content type
    public static final String CONTENT_TYPE                                   = "vnd.android.cursor.dir/vnd.mobilewallet.entity_main_dependance_and_product";

    // Content item type
    public static final String CONTENT_ITEMTYPE                               = "vnd.android.cursor.item/vnd.mobilewallet.entity_main_dependance_and_product";

    /** The view name **/
    public static final String VIEW_NAME                                      = "entity_main_dependance_and_product";

    /** Create view command **/
    public static final String CREATE_VIEW                                    = "CREATE VIEW IF NOT EXISTS " + VIEW_NAME
                                                                                      + " AS SELECT e._id" + ", "
                                                                                      + "e." + ClientEntityColumns.CLIENT_ID + ", "
                                                                                      + "e." + ClientEntityColumns.ENTITY_TYPE + ", "
                                                                                      + "e." + ClientEntityColumns.ENTITY_ID + ", "
                                                                                      + "ed." + ClientEntityDependenceColumns.MAIN_ENTITY_ID + ", "
                                                                                      + "p._id" + " as " + "product_id" + ", "
                                                                                      + "p.state" + ", "
                                                                                      + "p.service_reference" + ", "
                                                                                      + "p.meta_info" + " from " + ClientEntityColumns.TABLE_NAME + " e "
                                                                                      + "inner join " + ClientEntityDependenceColumns.TABLE_NAME + " ed on e._id = ed." + ClientEntityDependenceColumns.CHILD_ENTITY_ID + " inner join "
                                                                                      + "product" + " p on p.entity_id" + " = e._id;";
}
