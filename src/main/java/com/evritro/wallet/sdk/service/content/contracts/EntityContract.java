/*
 * Names the entity table and its entity-type and force-creation columns, extending BaseContract.
 */
package com.evritro.wallet.sdk.service.content.contracts;

import com.evritro.wallet.sdk.service.content.BaseContract;

public interface EntityContract extends BaseContract {

    String TABLE_NAME = "entity";

    String ENTITY_TYPE = "entity_type";

    String FORCE_CREATION = "force_creation";

}
