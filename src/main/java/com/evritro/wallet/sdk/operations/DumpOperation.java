/*
 * Dump-request operation. Both constructors install an MWAPIDumpRequestContract, whose expected
 * extras gate the start, and the action is a fixed dump-request string.
 */
package com.evritro.wallet.sdk.operations;

import com.evritro.wallet.sdk.requestcontracts.MWAPIDumpRequestContract;

public class DumpOperation extends AbstractMWAPIOperation {

    public DumpOperation(String entityId) {
        super(entityId);
        setContract(new MWAPIDumpRequestContract());
    }

    public DumpOperation(int entityInstanceId) {
        super(entityInstanceId);
        setContract(new MWAPIDumpRequestContract());
    }

    @Override
    public String getAction() {
        return "com.evritro.mobilewallet.DUMP_REQUEST";
    }
}
