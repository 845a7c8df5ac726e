/*
 * Defines product meta keys and state codes in two numberings. The old codes are 0 for default and
 * 1 for active. The current codes are 0 default, 1 issued, 2 active, and 3 to 8 for blocked
 * variants. A stored 1 therefore means active or issued depending on the scheme.
 */
package com.evritro.wallet.sdk.service.content.contracts.meta;

import com.evritro.wallet.sdk.service.content.MetaContract;

public interface ProductMetaContract extends MetaContract {

    int STATE_OLD_DEFAULT = 0;

    int STATE_OLD_ACTIVE = 1;

    int STATE_DEFAULT = 0;

    int STATE_ISSUED = 1;

    int STATE_ACTIVE = 2;

    String STATE = "state";

    int STATE_BLOCKED = 3;

    int STATE_BLOCKED_FRAUD = 4;

    int STATE_BLOCKED_LOST = 5;

    int STATE_BLOCKED_EXPIRED = 6;

    int STATE_BLOCKED_CLOSED = 7;

    int STATE_BLOCKED_REISSUED = 8;

    String STATE_EXPANDED = "stateExpanded";

    String IS_DEFAULT = "is_default";

    String ISSUED = "issued";

    String IS_CACHED = "is_cached";

    String STATISTICS_ID = "statisticsId";

}
