/*
 * Operation for the pay-enable action, addressed by entity id string or by instance id. Either
 * constructor attaches an MWAPIPayEnableContract, which gates the start through its expected
 * extras. The startOperation override only logs first.
 */
package com.evritro.wallet.sdk.operations.usage;

import android.util.Log;

import com.evritro.wallet.sdk.common.OperationDataHelper;
import com.evritro.wallet.sdk.operations.AbstractMWAPIOperation;
import com.evritro.wallet.sdk.requestcontracts.usage.MWAPIPayEnableContract;

public class MWAPIPayEnableOperation extends AbstractMWAPIOperation {
    private static final String CLASS_TAG = "MWAPIPayEnable";

    public MWAPIPayEnableOperation(String entityId) {
        super(entityId);
        setContract(new MWAPIPayEnableContract());
    }

    public MWAPIPayEnableOperation(int id) {
        super(id);
        setContract(new MWAPIPayEnableContract());
    }

    @Override
    public boolean startOperation(OperationDataHelper callParameters) {
        Log.v(CLASS_TAG, "payEnable:");
        // Returns the base class's result unchanged, including false when contract verification
        // fails.
        return super.startOperation(callParameters);
    }

    @Override
    public String getAction() {
        return "com.evritro.mobilewallet.ACTION_PAY_ENABLE";
    }
}
