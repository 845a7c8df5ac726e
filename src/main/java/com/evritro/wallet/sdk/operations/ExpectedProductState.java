package com.evritro.wallet.sdk.operations;

/**
 * State description in wallet implementation. Used in operations state machine.
 */
public enum ExpectedProductState {
    /**
     * Values above zero are distinct single bits, e.g. ACTIVE | BLOCKED = 12; -1 and 0 are not.
     */
    ALL_STATE(-1),
    UNAVAILABLE(0),
    DEFAULT(1),
    ISSUED(2),
    ACTIVE(4),
    BLOCKED(8),
    CLOSED(16),
    REISSUED(32),
    EXTERNAL(64);

    private int mState;

    private ExpectedProductState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }
}
