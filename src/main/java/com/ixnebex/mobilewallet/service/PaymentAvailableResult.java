/*
 * Integer result codes for payment availability, where 0 means available.
 */
package com.ixnebex.mobilewallet.service;

public interface PaymentAvailableResult {

    int AVAILABLE = 0;
    int NFC_ERROR = 1;
    int PAYMENT_STUFF_ERROR = 4;

    int NO_PROFILE = 2;
    int NO_TOKENS = 3;
}
