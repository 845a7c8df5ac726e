/*
 * Lists the response codes for Secure Element checks and preparation, grouping success values 1 to
 * 3 and error values 1001 to 1003 under the SECURE_ELEMENT content type. Lookup by number goes
 * through find, and the ContentResponseCode getters expose the code, constant name, type and error
 * flag.
 */
package ru.telvilor.innovation.tsm.backend.api.content.codes;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

/**
 * SecureElementContentResponseCode
 * Класс для кодов ответов типа SecureElementContentResponse
 */
public enum SecureElementContentResponseCode implements ContentResponseCode {
    /** Secure Element проверен */
    SECURE_ELEMENT_CHECKED(1),
    /** Secure Element подготовлен */
    SECURE_ELEMENT_PREPARED(2),
    /** Запрос информации о Secure Element */
    REQUEST_SECURE_ELEMENT_INFO(3),
    /** Ошибка проверки Secure Element */
    SECURE_ELEMENT_CHECK_FAILED(1001, true),
    /** Ошибка подготовки Secure Element */
    SECURE_ELEMENT_PREPARATION_FAILED(1002, true),
    /** Обмен данными с Secure Element временно недоступен */
    SECURE_ELEMENT_EXCHANGE_TEMPORARY_UNAVAILABLE(1003, true);

    private int code;
    /**
     * True only for constants built with the two-argument constructor; here those are the three
     * codes from 1001 to 1003.
     */
    private boolean isError;

    SecureElementContentResponseCode(int code) {
        this.code = code;
    }

    SecureElementContentResponseCode(int code, boolean isError) {
        this.code = code;
        this.isError = isError;
    }

    /**
     * Linear search over values(); because the codes are distinct, at most one constant matches,
     * so find(1003) returns SECURE_ELEMENT_EXCHANGE_TEMPORARY_UNAVAILABLE and find(4) throws
     * IllegalArgumentException.
     */
    public static SecureElementContentResponseCode find(int code) {
        for (SecureElementContentResponseCode arrayItem : SecureElementContentResponseCode.values()) {
            if (arrayItem.getCode() == code) return arrayItem;
        }
        throw new IllegalArgumentException("Invalid SecureElementContentResponseCode code: " + code);
    }

    @Override
    public final int getCode() {
        return code;
    }

    @Override
    public final String getName() {
        // Returns the enum constant identifier, e.g. "SECURE_ELEMENT_PREPARED", not a localized
        // description.
        return name();
    }

    @Override
    public final ContentResponseType getType() {
        return TSMContentResponseType.SECURE_ELEMENT;
    }

    @Override
    public final boolean isError() {
        return isError;
    }
}
