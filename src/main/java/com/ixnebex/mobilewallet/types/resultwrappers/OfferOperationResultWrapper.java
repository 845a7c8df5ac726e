/*
 * Carries a process outcome into a product record. The constructor counts the result as successful
 * only when the process state is 2, and only then keeps the process parameters. updateData merges
 * those parameters into a ProductInfoType and returns any other data unchanged.
 */
package com.ixnebex.mobilewallet.types.resultwrappers;

import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.ResultWrapper;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;

import java.util.HashMap;
import java.util.Map;

public class OfferOperationResultWrapper implements ResultWrapper {

    protected Map<String, String> mMeta = new HashMap<String, String>();

    private boolean mSuccess;

    public OfferOperationResultWrapper(AbstractProcess progress) {
        mSuccess = progress.getState() == 2;

        if (isSuccess()) {
            // On any other state mMeta stays the empty map created at the field, so updateData has
            // nothing to merge.
            mMeta = progress.getParams();
        }
    }

    @Override
    public boolean isSuccess() {
        return mSuccess;
    }

    @Override
    public DataType updateData(DataType data) {
        if(data instanceof ProductInfoType) {
            ProductInfoType product= (ProductInfoType) data;
            if(isSuccess()) {
                product.addParams(mMeta);
            }
        }
        return data;
    }
}
