/*
 * Combines wallet and product extras for one set of ids by running both helpers and copying the
 * product entries over the wallet results.
 */
package com.evritro.wallet.sdk.service.content.utils.helpers.extras;

import android.content.ContentResolver;
import android.os.Bundle;
import android.util.SparseArray;

public class EntityExtrasHelper implements ExtrasHelper {

    private WalletEntityExtrasHelper mWalletExtrasHelper;
    private ProductEntityExtrasHelper mProductExtrasHelper;

    public EntityExtrasHelper(ContentResolver resolver) {

        mWalletExtrasHelper = new WalletEntityExtrasHelper(resolver);
        mProductExtrasHelper = new ProductEntityExtrasHelper(resolver);
    }

    @Override
    public SparseArray<Bundle> getExtras(int[] ids) {

        SparseArray<Bundle> result = mWalletExtrasHelper.getExtras(ids);
        SparseArray<Bundle> productExtras = mProductExtrasHelper.getExtras(ids);

        // Product bundles replace wallet bundles for the same id, since put overwrites. An id
        // found by only one helper keeps that helper's bundle.
        for (int i = 0; i < productExtras.size(); i++) {
            result.put(productExtras.keyAt(i), productExtras.valueAt(i));
        }
        return result;
    }

}
