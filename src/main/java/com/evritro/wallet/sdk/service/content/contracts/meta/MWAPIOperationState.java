/*
 * Defines integer operation states: -1 default, 0 fail, 1 progress, 2 success.
 */
package com.evritro.wallet.sdk.service.content.contracts.meta;

public interface MWAPIOperationState {

    int OPERATION_STATE_DEFAULT = -1;

    int OPERATION_STATE_FAIL = 0;

    int OPERATION_STATE_PROGRESS = 1;

    int OPERATION_STATE_SUCCESS = 2;

}
