/*
 * Defines operation state codes from -1 (new) to 2 (success), and meta keys for state and the
 * response error's code, text and actions. Here 0 means default, whereas MWAPIOperationState uses
 * 0 for failure.
 */
package com.evritro.wallet.sdk.service.content.contracts.meta;

import com.evritro.wallet.sdk.service.content.MetaContract;

public interface OperationMetaContract extends MetaContract {

    int STATE_NEW = -1;

    int STATE_DEFAULT = 0;

    int STATE_PROGRESS = 1;

    int STATE_SUCCESS = 2;

    String STATE = "state";

    String ERROR = "response_error";

    String ERROR_CODE = "errorCode";

    String ERROR_MESSAGE = "errorText";

    String ERROR_ACTIONS = "errorActions";

}
