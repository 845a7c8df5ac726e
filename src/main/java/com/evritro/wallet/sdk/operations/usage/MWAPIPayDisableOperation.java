/*
 * Operation for the pay-disable action, addressed by entity id string or by instance id. Either
 * constructor attaches an MWAPIPayDisableContract, whose expected extras must be present before
 * the service starts. The startOperation override only logs before delegating.
 */
package com.evritro.wallet.sdk.operations.usage;

import android.util.Log;

import com.evritro.wallet.sdk.common.OperationDataHelper;
import com.evritro.wallet.sdk.operations.AbstractMWAPIOperation;
import com.evritro.wallet.sdk.requestcontracts.usage.MWAPIPayDisableContract;

public class MWAPIPayDisableOperation extends AbstractMWAPIOperation {

    private static final String CLASS_TAG = "MWAPIPayDisable";

    public MWAPIPayDisableOperation(String entityId) {
        super(entityId);
        setContract(new MWAPIPayDisableContract());
    }

    public MWAPIPayDisableOperation(int id) {
        super(id);
        setContract(new MWAPIPayDisableContract());
    }

    @Override
    public boolean startOperation(OperationDataHelper callParameters) {
        Log.v(CLASS_TAG, "payDisable:");
        // Returns the base class's result unchanged, including false when no operation id is
        // found.
        return super.startOperation(callParameters);
    }

    @Override
    public String getAction() {
        return "com.evritro.mobilewallet.ACTION_PAY_DISABLE";
    }
}
