/*
 * Declares the system request codes for dump and debug, both reported under the SYSTEM content
 * type and never flagged as errors.
 */
package ru.telvilor.innovation.tsm.backend.api.content.codes;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

/**
 * SystemResponseCode
 * Класс для кодов ответов типа SystemResponse
 */
public enum SystemResponseCode  implements ContentResponseCode {
    /** Запрос дампа */
    DUMP_REQUEST(101),
    /** Запрос отладки */
    DEBUG_REQUEST(102);

    private int code;

    SystemResponseCode(int code) {
        this.code = code;
    }

    /**
     * Returns DUMP_REQUEST for 101 and DEBUG_REQUEST for 102; every other value throws
     * IllegalArgumentException naming the code.
     */
    public static SystemResponseCode find(int code) {
        for (SystemResponseCode arrayItem : SystemResponseCode.values()) {
            if (arrayItem.getCode() == code) return arrayItem;
        }
        throw new IllegalArgumentException("Invalid SystemResponseCode code: " + code);
    }

    @Override
    public final int getCode() {
        return code;
    }

    /**
     * Returns the constant identifier, such as "DEBUG_REQUEST".
     */
    @Override
    public final String getName() {
        return name();
    }

    @Override
    public final ContentResponseType getType() {
        return TSMContentResponseType.SYSTEM;
    }

    /**
     * Hard-coded false, since this enum has no error flag field and no error constants.
     */
    @Override
    public final boolean isError() {
        return false;
    }
}
