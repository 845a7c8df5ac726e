/*
 * Builds product extras for entity ids. getExtras first loads the default_card and default_mifare
 * values from the wallet state table into fields, then runs the base class loop over product rows.
 * Each product row becomes a bundle of state flags, a default marker, a cache flag and the
 * product's own params. Rows without a product id are left out.
 */
package com.evritro.wallet.sdk.service.content.utils.helpers.extras;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixnebex.mobilewallet.content.ContentCache;
import com.ixnebex.mobilewallet.content.columns.WalletStateColumns;
import com.ixnebex.mobilewallet.content.columns.entity.product.ProductColumns;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.types.data.products.ProductState;
import com.ixnebex.mobilewallet.utils.Utils;
import com.evritro.wallet.sdk.service.content.utils.SelectionUtils;

public class ProductEntityExtrasHelper extends AbstractEntityExtrasHelper {


    private String mDefaultMifare;
    private String mDefaultCard;

    public ProductEntityExtrasHelper(ContentResolver resolver) {
        super(resolver);
    }

    @Override
    protected String getExtrasIdColumnName() {
        return "entity_id";
    }

    @Override
    public SparseArray<Bundle> getExtras(int[] ids) {

        Cursor cursor = mResolver.query(WalletStateColumns.CONTENT_URI, null, null, null, null);
        // Only the first wallet state row is read. If there is none, the fields keep whatever an
        // earlier call stored, or null on the first call.
        if (cursor.moveToFirst()) {
            mDefaultMifare = cursor.getString(cursor.getColumnIndex("default_mifare"));
            mDefaultCard = cursor.getString(cursor.getColumnIndex("default_card"));
        }
        cursor.close();
        return super.getExtras(ids);
    }

    @Override
    protected Bundle createExtrasByCursor(Cursor cursor) {
        ProductInfoType productData = new ProductInfoType(cursor);
        Bundle data = null;
        // Returning null for a product id of -1 makes the base class skip the row, unlike the
        // wallet helpers, which store an empty bundle.
        if (productData.getProductId() != -1) {
            // put is_default value to meta
            String reference = productData.getServiceReference();
            data = new Bundle();
            if (!TextUtils.isEmpty(reference) && productData.isActive()) {
                // Set only for an active product whose non-empty reference equals either stored
                // default. equals against a null default is false, so in all other cases the key
                // is absent rather than false.
                if (reference.equals(mDefaultCard) || reference.equals(mDefaultMifare)) {
                    data.putBoolean("is_default", true);
                }
            }
            // stateExpanded carries the contract state value unchanged, state is 1 or 0 from
            // isActive, and issued is 1 only when getState returns ISSUED.
            data.putInt("stateExpanded", productData.getProductMetaContractState());
            data.putInt("state", productData.isActive()?1:0);
            data.putInt("issued", productData.getState()== ProductState.ISSUED?1:0);
            boolean cached = ContentCache.getInstance()
                    .isProductCached(productData.getServiceReference());
            data.putBoolean("is_cached", cached);

            // add extra product params
            data.putAll(Utils.convertMapToBundle(productData.getParams()));
        }
        // Params are merged last, so a param whose key matches one set above, such as state,
        // replaces that value.
        return data;
    }

    @Override
    protected Cursor createExtrasCursor(int[] ids) {
        String selection = SelectionUtils.getSelectionString("entity_id", ids);
        Cursor cursor = mResolver.query(ProductColumns.CONTENT_URI, null, selection, null,
                null);
        return cursor;
    }


}
