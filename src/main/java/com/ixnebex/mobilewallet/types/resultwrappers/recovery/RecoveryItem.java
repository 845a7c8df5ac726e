/*
 * Adds local bookkeeping fields to a backend service-instance recovery entry, so that the recovery
 * list can be enriched before it is serialised again.
 */
package com.ixnebex.mobilewallet.types.resultwrappers.recovery;

import ru.telvilor.innovation.tsm.backend.api.model.service.restore.RecoveryType;
import ru.telvilor.innovation.tsm.backend.api.model.service.restore.ServiceInstanceRecoveryItem;

public class RecoveryItem extends ServiceInstanceRecoveryItem {
    /**
     * There are no getters; Gson reads and writes these private fields by reflection. The recovery
     * list wrapper sets this one only for DEPLOYED entries, and the others keep 0.
     */
    private int productMetaContractState;
    private int entityInstanceId;
    private boolean local;

    public RecoveryItem(RecoveryType recoveryType) {
        super(recoveryType);
    }

    public void setProductMetaContractState(int productMetaContractState) {
        this.productMetaContractState = productMetaContractState;
    }

    public void setEntityInstanceId(int entityInstanceId) {
        this.entityInstanceId = entityInstanceId;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }
}
