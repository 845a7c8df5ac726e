/*
 * Names the operation table and its columns for action, operation uid, expected state and entity
 * instance id, extending BaseContract.
 */
package com.evritro.wallet.sdk.service.content.contracts;

import com.evritro.wallet.sdk.service.content.BaseContract;

public interface OperationContract extends BaseContract {

    String TABLE_NAME = "operation";

    String OPERATION_ACTION = "operation_action";

    String OPERATION_UID = "operation_uid";

    String EXPECTED_STATE = "expected_state";

    String ENTITY_INSTANCE_ID = "entity_instance_id";

}
