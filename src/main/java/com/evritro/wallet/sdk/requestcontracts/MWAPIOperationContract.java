package com.evritro.wallet.sdk.requestcontracts;

import java.util.Set;

public interface MWAPIOperationContract {

    /**
     * Every implementation declares its own ACTION that hides this one.
     */
    String ACTION = "com.ixnebex.mobilewallet.ACTION";

    /**
     * Placeholder for an unknown entity id; instance ids use -1 instead.
     */
    String UNKNOWN_ENTITY_ID = "?";

    String EXTRA_ENTITY_INSTANCE_ID = "extra_entity_instance_id";

    /**Extra field for set services tokenId*/
    String EXTRA_TOKEN = "extra_token";

    /**Extra field for set service id*/
    String EXTRA_ENTITY_ID = "extra_entity_id";

    /**Default value for services instance id*/
    int UNKNOWN_INSTANCE_ID = -1;

    /**
     * The string values, not the constant names, appear in the extras, so changing a value breaks
     * senders of the old key.
     */
    String EXTRA_OPERATION_ID = "extra_operation_id";

    String EXTRA_REMOVE_SUCCESS_OPERATIONS = "extra_remove_success_operations";

    String EXTRA_RESET_OPERATION = "extra_reset_operation";

    String EXTRA_NEW_SUCCESS_OPERATIONS = "extra_new_success_operations";

    String EXTRA_NEW_FAIL_OPERATIONS = "extra_new_fail_opeartions";

    String EXTRA_REMOVE_FAIL_OPERATIONS = "extra_remove_fail_operations";

    String EXTRA_PROCESS_UID = "extra_process_uid";
    String EXTRA_OPERATION_PARAMS = "extra_operation_params";
    String EXTRA_ADDITIONAL_PARAMS = "extra_additional_params";
    String EXTRA_OPERATION_STATE = "extra_operation_state";

    String EXTRA_REQUEST_PARAMS = "extra_request_params";

    String EXTRA_CERTIFICATE_ERROR = "extra_certificate_error";

    /**Extra field for set developer API_KEY*/
    String EXTRA_API_KEY = "extra_api_key";

    /**Extra field for set developer CLIENT_ID*/
    String EXTRA_CLIENT_ID = "extra_client_id";

    String EXTRA_SESSION_ID = "extra_session_id";

    /**
     * Implementations here return a new mutable set on each call; subclasses add their keys to the
     * result of super, so a shared or unmodifiable set would break them.
     */
    Set<String> getExpectedExtras();
    String getAction();

    /**
     * Returns the state the target entity is expected to be in.
     */
    int getExpectedState();

    /**
     * Returns the type of entity the operation targets.
     */
    int getEntityType();
}
