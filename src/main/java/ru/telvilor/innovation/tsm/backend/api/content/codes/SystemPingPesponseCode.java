/*
 * Defines the ping outcomes: one successful response code and two timeout errors, all under the
 * SYSTEM_PING content type. find maps a received number back to its constant, and isError tells
 * the caller whether the ping failed.
 */
package ru.telvilor.innovation.tsm.backend.api.content.codes;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

/**
 * SystemPingPesponseCode
 * Класс для кодов ответов типа SystemPingResponse
 */
public enum SystemPingPesponseCode  implements ContentResponseCode {
    /** Получение ответа на пинг */
    PING_RESPONSE(101),
    /** Таймаут пинга SP */
    PING_SP_TIMEOUT(102, true),
    /** Таймаут приема пинг-SMS */
    PING_SMS_RECIEVE_TIMEOUT(103, true);

    private int code;
    private boolean isError;

    SystemPingPesponseCode(int code) {
        this.code = code;
    }

    /**
     * Sets isError for the two timeout constants, 102 and 103.
     */
    SystemPingPesponseCode(int code, boolean isError) {
        this.code = code;
        this.isError = isError;
    }

    /**
     * find(101) returns PING_RESPONSE; any code other than 101, 102 or 103 ends in
     * IllegalArgumentException instead of a null result.
     */
    public static SystemPingPesponseCode find(int code) {
        for (SystemPingPesponseCode arrayItem : SystemPingPesponseCode.values()) {
            if (arrayItem.getCode() == code) return arrayItem;
        }
        throw new IllegalArgumentException("Invalid SystemPingPesponseCode code: " + code);
    }

    @Override
    public final int getCode() {
        return code;
    }

    @Override
    public final String getName() {
        return name();
    }

    @Override
    public final ContentResponseType getType() {
        return TSMContentResponseType.SYSTEM_PING;
    }

    /**
     * Returns false only for PING_RESPONSE, whose constructor left the field unset.
     */
    @Override
    public final boolean isError() {
        return isError;
    }
}
