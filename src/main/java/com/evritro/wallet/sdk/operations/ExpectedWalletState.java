package com.evritro.wallet.sdk.operations;

/**
 * State description for wallet implementation entity. Used in operation state machine.
 */
public enum ExpectedWalletState {

    /**
     * getState returns these codes, not ordinals; ALL_STATE is -1, UNAVAILABLE 0.
     */
    ALL_STATE(-1),
    UNAVAILABLE(0),
    DEFAULT(1),
    ACTIVE(2);

    private int mState;

    private ExpectedWalletState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }
}
