/*
 * Adds, to the operation meta keys, the key holding recovery menu items.
 */
package com.evritro.wallet.sdk.service.content.contracts.meta;

public interface RecoveryListOperationMetaContract extends OperationMetaContract {

    String ITEMS = "recoveryMenu";

}
