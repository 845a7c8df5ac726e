/*
 * Gives internal service operations their own action prefix, which hides the base class's field of
 * the same name for subclasses.
 */
package com.evritro.wallet.sdk.requestcontracts.usage.serviceinfo;

public abstract class MWAPIInternalServiceOperationContract extends MWAPIServiceOperationContract {

    public static final String ACTION_PREFIX = "com.evritro.mobilewallet.SE_SERVICE_OPERATION";

}
