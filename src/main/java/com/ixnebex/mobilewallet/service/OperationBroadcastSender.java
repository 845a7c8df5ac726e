/*
 * Announces an operation's state change as an ordered broadcast limited to one package, carrying
 * ids, state and parameters as Intent extras.
 */
package com.ixnebex.mobilewallet.service;

import android.content.Context;
import android.content.Intent;

import com.ixnebex.mobilewallet.utils.Utils;

import java.util.Map;

public class OperationBroadcastSender {

    public static void sendOperationStateChangedBroadcast(Context context, int entsityInstanceId, String entityId, int clientId,
                                                          String operationAction, String packageName, String operationUid, int state,
                                                          Map<String, String> params, String sessionId) {
        Intent resultIntent = new Intent(operationAction);
        resultIntent.putExtra("extra_entity_instance_id", entsityInstanceId);
        resultIntent.putExtra("extra_entity_id", entityId);
        resultIntent.putExtra("extra_client_id", clientId);
        resultIntent.putExtra("extra_process_uid", operationUid);
        resultIntent.putExtra("extra_operation_state", state);
        // Params always go in as a Bundle; params must be non-null when state is 0 or 2, because
        // the branches below read it directly.
        resultIntent.putExtra("extra_operation_params", Utils.convertMapToBundle(params));
        resultIntent.putExtra("extra_session_id", sessionId);
        // state 0: failed, state 2: success
        if (state == 0) {
            resultIntent.putExtra("response_error", params.get("response_error"));
        } else if (state == 2) {
            // Each entry is also copied as a top-level string extra and overwrites any fixed extra
            // with the same key, so a param named "extra_session_id" would replace the sessionId
            // value.
            for (String paramKey : params.keySet()) {
                resultIntent.putExtra(paramKey, params.get(paramKey));
            }
        }
        // Only components in packageName receive the broadcast; passing null as the permission
        // means receivers need none.
        resultIntent.setPackage(packageName);
        context.sendOrderedBroadcast(resultIntent, null);
    }
}
