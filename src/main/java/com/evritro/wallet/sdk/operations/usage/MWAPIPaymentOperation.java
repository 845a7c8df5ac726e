/*
 * Payment operation whose action comes from the contract the caller passes in rather than from a
 * constant, so one class can serve many payment actions. It is addressed only by instance id, and
 * its contract must be non-null because getAction reads the action from it.
 */
package com.evritro.wallet.sdk.operations.usage;

import android.util.Log;

import com.evritro.wallet.sdk.common.OperationDataHelper;
import com.evritro.wallet.sdk.operations.AbstractMWAPIOperation;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;

public class MWAPIPaymentOperation extends AbstractMWAPIOperation {

    private static final String CLASS_TAG = "MWAPIPaymentOperation";

    public MWAPIPaymentOperation(int id, MWAPIOperationContract contract) {
        super(id);
        setContract(contract);
    }

    @Override
    public boolean startOperation(OperationDataHelper callParameters) {
        Log.v(CLASS_TAG, "paymentOperation: " + getContract());
        return super.startOperation(callParameters);
    }

    @Override
    public String getAction() {
        return getContract().getAction();
    }
}
