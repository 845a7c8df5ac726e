package ru.telvilor.innovation.tsm.backend.api.content.values;

/**
 * Why a service instance is in its state ("serviceStateReason"; the SDK blocks with reason 3,
 * a lost card, and activates with 0).
 */
public enum ServiceStateReasonValue {
    NONE(0),
    FRAUD(1),
    EXPIRED(2),
    LOST(3),
    CLOSED(4),
    OFFER_EXPIRED(5),
    REISSUED(6);

    private final int code;

    ServiceStateReasonValue(int code) {
        this.code = code;
    }

    /**
     * Unknown codes throw IllegalArgumentException, never return null.
     */
    public static ServiceStateReasonValue find(int code) {
        for (ServiceStateReasonValue value : values()) {
            if (value.code == code) return value;
        }
        throw new IllegalArgumentException("Invalid ServiceStateReasonValue code: " + code);
    }
}
