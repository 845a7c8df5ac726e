/*
 * Holds a single error-code string constant, PAYMENT_DATA_NOT_READY.
 */
package com.evritro.wallet.sdk.service.content.contracts.meta;

public interface ErrorCodes {

    String PAYMENT_DATA_NOT_READY = "PAYMENT_AVAILABILITY_PAYMENT_STUFF_RESULT";

}
