package com.evritro.wallet.sdk.operations;

import java.util.ArrayList;

/**
 * Operation contract for operations that pass lists of operations to add or remove
 * on success or failure.
 */
public interface MWAPIUpdatableOperationContract {

    /**
     * startOperation puts each of these four lists into its own extra when the contract implements
     * this.
     */
    ArrayList<String> getFailNewOperationsList();

    ArrayList<String> getFailRemovableOperationsList();

    ArrayList<String> getSuccessNewOperationsList();

    ArrayList<String> getSuccessRemovableOperationsList();
}
