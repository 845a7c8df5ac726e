/*
 * Checks and enriches the recovery menu that a finished process returns, and writes the result
 * back into the process instead of into a DataType. On success the constructor parses the
 * recoveryMenu JSON into RecoveryItem objects. It derives a product meta contract state for each
 * deployed entry from that entry's backend state and reason. It then stores the re-serialised
 * array with addData. updateData changes nothing.
 */
package com.ixnebex.mobilewallet.types.resultwrappers.recovery;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.ResultWrapper;
import com.ixnebex.mobilewallet.types.data.products.ProductState;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.ixnebex.mobilewallet.utils.ServiceStateMapper;

import ru.telvilor.innovation.tsm.backend.api.model.service.restore.RecoveryType;

public class ServiceRecoveryListResultWrapper implements ResultWrapper {
    private static final String LOG_TAG = "ServiceRecoveryListResultWrapper";
    public static final String KEY_ITEMS = "recoveryMenu";
    private final boolean mSuccess;

    public ServiceRecoveryListResultWrapper(AbstractProcess process) {
        mSuccess = process.getState() == 2;
        if (mSuccess && process.getParams().containsKey(KEY_ITEMS)) {
            String strItems = process.getParams().get(KEY_ITEMS);
            RecoveryItem[] items = GsonInstance.getGson().fromJson(strItems, RecoveryItem[].class);
            // Gson returns null for empty input or a JSON null; the parameter is then left as it
            // was.
            if (items == null) {
                Logger.e(LOG_TAG, "service recovery instance list is null");
            } else {
                for (RecoveryItem item : items) {
                    // Only DEPLOYED entries get a mapped state; the others are serialised with
                    // their contract state at 0.
                    if (item.getRecoveryType() == RecoveryType.DEPLOYED) {
                        int state = item.getState();
                        int reason = item.getReason();
                        ProductState productState = ServiceStateMapper.getProductStateByStateAndReason(state, reason);
                        item.setProductMetaContractState(productState.asProductMetaContractState());
                    }

                }
                String strRecoveryItems = GsonInstance.getGson().toJson(items);
                // Written back under KEY_ITEMS, and the JSON now includes the extra RecoveryItem
                // fields.
                process.addData(KEY_ITEMS, strRecoveryItems);
            }
        }
    }

    @Override
    public boolean isSuccess() {
        return mSuccess;
    }

    @Override
    public DataType updateData(DataType data) {
        return data;
    }
}
