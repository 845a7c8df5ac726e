package com.evritro.wallet.sdk.responsecontracts.usage;

/**
 * Keys of the check state response.
 */
public class MWAPICheckStateResponseContract {

    /**
     * Return product state. Boolean.
     * <p>
     * True - product state was changed, False - product state
     * was not changed.
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String  EXTRA_STATE_CHANGED = "extra_state_changed";
}
