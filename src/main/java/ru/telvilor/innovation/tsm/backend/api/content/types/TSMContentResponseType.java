package ru.telvilor.innovation.tsm.backend.api.content.types;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;

/**
 * The response families of the TSM server; the code is the "responseType" of an answer. Codes
 * 1003-1011 belong to the client's own ClientStatusType and are not used here.
 */
public enum TSMContentResponseType implements ContentResponseType {
    COMMON(1),
    REGISTRATION(2),
    PERSONAL_DATA(3),
    SIM_MIGRATION(4),
    SMS(5),
    SECURE_ELEMENT(6),
    APPLICATION_ISSUE(7),
    APPLICATION_STATUS(8),
    APPLICATION_INFO(9),
    SYSTEM_PING(10),
    BILLING(11),
    GIFT_MONEY(12),
    SERVICE_TERMINATION(13),
    SERVICE(14),
    SYSTEM(15),
    HCE_WALLET(16),
    WALLET(17),
    PLASTIC_UPDATE(18);

    private final int code;

    TSMContentResponseType(int code) {
        this.code = code;
    }

    /**
     * Returns null for an unknown code, so a switch on the result throws NullPointerException.
     */
    public static TSMContentResponseType find(int code) {
        for (TSMContentResponseType type : values()) {
            if (type.code == code) return type;
        }
        return null;
    }

    @Override
    public int getCode() {
        return code;
    }
}
