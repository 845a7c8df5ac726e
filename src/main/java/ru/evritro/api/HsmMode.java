package ru.evritro.api;

/**
 * Describes HSM configuration
 */
public final class HsmMode {
    /**
     * Use software encryption
     */
    public final static int MODE_SOFTWARE = 0x00;
    /**
     * use Luna encryption
     */
    public final static int MODE_LUNA = 0x01;
}
