/*
 * Lists the two entity kinds with the integer codes stored for them.
 */
package com.evritro.wallet.sdk.service.content.contracts;

public enum EntityType {
    WALLET(0),
    PRODUCT(1);

    private final int mValue;

    private EntityType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Linear scan over the constants; for example 1 gives PRODUCT, while 5 gives null.
     */
    public static EntityType fromValue(int value) {
        EntityType result = null;
        for (EntityType t : EntityType.values())
            if (t.getValue() == value) {
                result = t;
                break;
            }
        return result;
    }
}
