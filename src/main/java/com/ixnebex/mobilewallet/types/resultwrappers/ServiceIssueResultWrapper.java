/*
 * Extends the service-state handling with issue details. On success, the constructor decodes the
 * showcase offer descriptor into offer and service ids, takes the service reference, and flags a
 * reissue. The slot id and the parameters without the card profile are captured in any state.
 * updateData fills in missing identity fields on the product, merges the parameters, and then lets
 * the parent apply the state change.
 */
package com.ixnebex.mobilewallet.types.resultwrappers;

import android.text.TextUtils;

import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.ProcessResultHandler;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.types.data.products.ProductState;

import java.util.HashMap;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;

public class ServiceIssueResultWrapper extends ServiceStateResultWrapper {

    public static final String KEY_SERVICE_REFERENCE = "serviceReference";
    public static final String KEY_SLOT_ID = "slotId";
    public static final String KEY_CARD_PROFILE = "cardProfile";

    protected long mServiceId = -1;
    private int mSlotId = -1;
    protected String mServiceReference;
    private boolean mResetSelectionCounter;
    private Map<String, String> mMeta = new HashMap<String, String>();
    private String mOfferId;

    public ServiceIssueResultWrapper(AbstractProcess progress) {
        super(progress);

        if (progress.getState() == 2) {
            // Parsed only for state 2; on other states mOfferId stays null and mServiceId stays
            // -1.
            final ShowcaseOfferId showcaseOfferId = ProcessResultHandler.parseShowCaseDescriptior(
                    progress.getParams().get("showcaseOfferDescriptor"));
            mOfferId = showcaseOfferId.getOfferId();
            mServiceId = showcaseOfferId.getServiceId();
            mServiceReference = progress.getParams().get(KEY_SERVICE_REFERENCE);
            // A reissue result makes updateData reset the product's selection counter to 0.
            mResetSelectionCounter = progress.getResultId() == ServiceResultId.REISSUE_SERVICE_RESULT;
        }

        // Read in any state; Integer.valueOf throws NumberFormatException for non-numeric slot
        // text.
        if (!TextUtils.isEmpty(progress.getParams().get(KEY_SLOT_ID))) {
            mSlotId = Integer.valueOf(progress.getParams().get(KEY_SLOT_ID));
        }

        mMeta.putAll(progress.getParams());
        // Drops the card profile from this wrapper's copy of the parameters before it is merged
        // into the product.
        mMeta.remove(KEY_CARD_PROFILE);
    }

    @Override
    public DataType updateData(DataType data) {
        if(data instanceof ProductInfoType) {
            ProductInfoType product = (ProductInfoType) data;

            // Existing values win: the slot, offer and service ids are written only while the
            // product still holds the placeholders -1, null or 0.
            if (product.getSlotId() == -1 && mSlotId != -1) {
                product.setSlotId(mSlotId);
            }
            if (mServiceReference != null) {
                product.setServiceReference(mServiceReference);
            }
            if (product.getServiceSpecifiedId() == null && mOfferId != null) {
                product.setServiceSpecifiedId(mOfferId);
                // The complex id joins the service and offer ids with '$'; for example, service 15
                // and offer "A1" give "15$A1".
                product.setComplexId(mServiceId + "$" + mOfferId);
            }
            if (product.getServiceId() == 0) {
                product.setServiceId(mServiceId);
            }
            if (mResetSelectionCounter) {
                product.setSelectionCounter(0);
            }

            product.addParams(mMeta);

            // EXTERNAL products are moved to DEFAULT before the parent runs, because the parent
            // leaves the state of EXTERNAL products untouched.
            if (product.getState() == ProductState.EXTERNAL) {
                product.setState(ProductState.DEFAULT);
            }
            data = super.updateData(product); //set state
        }
        return data;
    }
}
