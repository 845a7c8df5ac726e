/*
 * Operation for the check-payment-availability action, addressed by entity id string or by
 * instance id. Both constructors attach an MWAPICheckPaymentAvailabilityContract, whose expected
 * extras must all be present before the service is started. The override of startOperation only
 * adds a verbose log line.
 */
package com.evritro.wallet.sdk.operations.usage;

import android.util.Log;

import com.evritro.wallet.sdk.common.OperationDataHelper;
import com.evritro.wallet.sdk.operations.AbstractMWAPIOperation;
import com.evritro.wallet.sdk.requestcontracts.usage.MWAPICheckPaymentAvailabilityContract;

public class MWAPICheckPaymentAvailabilityOperation extends AbstractMWAPIOperation {

    private static final String CLASS_TAG = "MWAPICheckPayment";

    public MWAPICheckPaymentAvailabilityOperation(String entityId) {
        super(entityId);
        setContract(new MWAPICheckPaymentAvailabilityContract());
    }

    public MWAPICheckPaymentAvailabilityOperation(int id) {
        super(id);
        setContract(new MWAPICheckPaymentAvailabilityContract());
    }

    @Override
    public boolean startOperation(OperationDataHelper callParameters) {
        Log.v(CLASS_TAG, "checkPaymentAvailability:");
        // The result is exactly the base class's result: true once the service start has been
        // issued.
        return super.startOperation(callParameters);
    }

    @Override
    public String getAction() {
        return "com.evritro.mobilewallet.ACTION_CHECK_PAYMENT_AVAILABILITY";
    }
}
