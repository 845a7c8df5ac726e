package com.evritro.wallet.sdk.responsecontracts;

/**
 * Extra keys of the dump response broadcast. ACTION_NAME carries the same string as ACTION.
 * SESSION echoes the object sent in the request so the reply can be matched to it.
 */
public class MWAPIDumpResponseContract {
    /**
     * com.evritro.mobilewallet.DUMP_RESPONSE
     *
     * @string <br/>
     * <b> public static final String</b>
     */
    public static final String ACTION = "com.evritro.mobilewallet.DUMP_RESPONSE";
    /**
     * Session object in extra. Return with the same object as in Request.
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String SESSION = "session";
    /**
     * Action name in extra Return extra value
     * "com.evritro.mobilewallet.DUMP_RESPONSE"
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String ACTION_NAME = "action_name";
    /**
     * Data dump. Return json string
     *
     * @string <br/>
     * <b>public static final String</b>
     */
    public static final String DATA = "data";
}
