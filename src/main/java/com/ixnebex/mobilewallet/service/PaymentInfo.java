/*
 * Extends BasePaymentInfo with card details (PAN, holder name, expiry date, CVV2) and a payment
 * source, all held as unvalidated strings and read and set through accessors.
 */
package com.ixnebex.mobilewallet.service;

import com.evritro.wallet.sdk.BasePaymentInfo;

public class PaymentInfo extends BasePaymentInfo {

    private String mCvv2;
    private String mHolderName;
    private String mExpireDate;
    private String mPan;
    private String mPaymentSource;

    public String getCvv2() {
        return mCvv2;
    }

    public void setCvv2(String cvv2) {
        mCvv2 = cvv2;
    }

    public String getHolderName() {
        return mHolderName;
    }

    public void setHolderName(String holderName) {
        mHolderName = holderName;
    }

    public String getExpireDate() {
        return mExpireDate;
    }

    public void setExpireDate(String expireDate) {
        mExpireDate = expireDate;
    }

    public String getPan() {
        return mPan;
    }

    public void setPan(String pan) {
        mPan = pan;
    }

    public String getPaymentSource() {
        return mPaymentSource;
    }

    /**
     * Sets the value that getPaymentSource returns, although the setter's name differs from the
     * getter's; PaymentInfo.this here is the same object as plain this.
     */
    public void setPaySource(String paySource) {
        PaymentInfo.this.mPaymentSource = paySource;
    }
}
