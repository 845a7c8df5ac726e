package ru.telvilor.innovation.tsm.backend.api.content.values;

/**
 * The state of a service instance on the server ("serviceState", and serviceStateNum of a
 * SetStateRequest: the SDK sends 21 to activate and 22 to block).
 */
public enum ServiceStateValue {
    DELIVERED(20),
    ACTIVE(21),
    SUSPENDED(22),
    TERMINATED(23);

    private final int code;

    ServiceStateValue(int code) {
        this.code = code;
    }

    /**
     * Unknown codes throw IllegalArgumentException, never return null.
     */
    public static ServiceStateValue find(int code) {
        for (ServiceStateValue value : values()) {
            if (value.code == code) return value;
        }
        throw new IllegalArgumentException("Invalid ServiceStateValue code: " + code);
    }
}
