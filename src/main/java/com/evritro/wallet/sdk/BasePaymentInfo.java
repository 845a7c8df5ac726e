package com.evritro.wallet.sdk;

/**
 * The amount of a payment, its currency and the amount with the commission added, as the client
 * passes them (JSON, in decimal strings such as "100.50").
 */
public class BasePaymentInfo {

    private String mAmount;
    private String mCurrency;
    private String mAmountWithComission;

    public String getAmount() {
        return mAmount;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getAmountWithComission() {
        return mAmountWithComission;
    }
}
