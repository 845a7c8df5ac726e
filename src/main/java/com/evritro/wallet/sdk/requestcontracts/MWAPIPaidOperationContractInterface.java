/*
 * Holds the extra keys shared by the paid operation contracts, which reach them by simple name
 * through implementing this interface. The paid issue contract requires the pay entity id and main
 * payment info. The paid update contract requires the pay entity id and update payment info.
 */
package com.evritro.wallet.sdk.requestcontracts;

/**
 * Interface contain common fields for all contracts of paid operations
 *
 */
public interface MWAPIPaidOperationContractInterface {

    public static final String EXTRA_PAY_ENTITY_ID = "extra_pay_entity_id";
    public static final String EXTRA_MAIN_PAYMENT_INFO = "extra_main_payment_info";
    public static final String EXTRA_UPDATE_PAYMENT_INFO = "extra_update_payment_info";
    public static final String EXTRA_PRODUCT_ENTITY_ID = "product_entity_id";
    public static final String EXTRA_EXPIRE_DATE = "extra_expire_date";
    public static final String EXTRA_HOLDER_NAME = "extra_holder_name";
    public static final String EXTRA_PAN = "extra_pan";
    public static final String EXTRA_CVV2 = "extra_cvv2";

}
