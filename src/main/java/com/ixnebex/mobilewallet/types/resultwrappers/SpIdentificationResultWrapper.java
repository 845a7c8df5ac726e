/*
 * Records the result of a service-provider identification process. On success (state 2), the
 * constructor reads the numeric serviceId. For a ClientStateType, updateData marks identification
 * for that provider as unavailable but ready. For a ProductInfoType, it adds the
 * extendedIdentification flag.
 */
package com.ixnebex.mobilewallet.types.resultwrappers;

import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.ResultWrapper;
import com.ixnebex.mobilewallet.types.data.ClientStateType;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;

public class SpIdentificationResultWrapper implements ResultWrapper{

    private static final String KEY_FIELD_NAME = "fieldName";
    private long mServiceId;
    private boolean mSuccess;
    private String mFieldName;

    public SpIdentificationResultWrapper(AbstractProcess progress) {
        mSuccess = progress.getState() == 2;

        if (isSuccess()) {
            String sId = progress.getParams().get("serviceId");
            if(sId != null) {
                // A missing serviceId leaves mServiceId at 0, which makes updateData skip the
                // client-state change; non-numeric text throws NumberFormatException.
                mServiceId = Long.valueOf(sId);
            }
        }

        mFieldName = progress.getParams().get(KEY_FIELD_NAME);
    }

    @Override
    public boolean isSuccess() {
        return mSuccess;
    }

    @Override
    public DataType updateData(DataType data) {
        if (data instanceof ClientStateType) {
            ClientStateType state = (ClientStateType) data;
            if (isSuccess() && mServiceId != 0) {
                state.changeIdentificationAvailabilityForSp(mServiceId, false);
                state.changeIdentificationReadyStateForSp(mServiceId, true);
            }
        } else if (data instanceof ProductInfoType) {
            ProductInfoType product = (ProductInfoType) data;
            if (isSuccess()) {
                product.addParam("extendedIdentification", true);
            }
        }
        return data;
    }
}
