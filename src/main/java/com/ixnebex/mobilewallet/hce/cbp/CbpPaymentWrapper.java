/*
 * Mutable holder of the cached payment data for one service reference: card profile, current
 * single-use key and its id, a count, the decrypted profile string and the wallet entity id.
 * MPPLiteHolder reads the profile and key to decide whether a payment can start, compares the
 * count with its request threshold, and uses the wallet entity id to fetch secure session data.
 */
package com.ixnebex.mobilewallet.hce.cbp;

import ru.evritro.emv.mastercard.cloudbasedpayments.MPPCardProfile;

public class CbpPaymentWrapper {

    private String mServiceReference;
    private byte[] mSingleUseKey;
    /**
     * MPPLiteHolder compares this with TOKENS_REQUEST_THRESHOLD and triggers replenishment when it
     * is below.
     */
    private int mCount;
    private String mDecryptedProfile;

    public void setServiceReference(String serviceReference) {
        this.mServiceReference = serviceReference;
    }

    public String getServiceReference() {
        return mServiceReference;
    }

    private int mSingleUseKeyId;

    private MPPCardProfile mCardProfile;
    private int mWalletEntityId;

    public byte[] getSingleUseKey() {
        return mSingleUseKey;
    }

    public int getSingleUseKeyId() {
        return mSingleUseKeyId;
    }

    public void setSingleUseKeyId(int singleUseKeyId) {
        this.mSingleUseKeyId = singleUseKeyId;
    }

    public void setDecryptedProfile(String profile) {
        this.mDecryptedProfile = profile;
    }

    public String getDecryptedProfile() {
        return mDecryptedProfile;
    }

    public void setSingleUseKey(byte[] singleUseKey) {
        this.mSingleUseKey = singleUseKey;
    }

    public MPPCardProfile getCardProfile() {
        return mCardProfile;
    }

    public void setCardProfile(MPPCardProfile cardProfile) {
        this.mCardProfile = cardProfile;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public int getCount() {
        return mCount;
    }

    public int getWalletEntityId() {
        return mWalletEntityId;
    }

    public void setWalletEntityId(int walletEntityId) {
        this.mWalletEntityId = walletEntityId;
    }
}
