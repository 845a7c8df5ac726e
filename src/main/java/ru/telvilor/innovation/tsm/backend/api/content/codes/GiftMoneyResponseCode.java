/*
 * Defines the gift-money response codes as enum constants reported under the GIFT_MONEY content
 * type; find converts a numeric code back into a constant.
 */
package ru.telvilor.innovation.tsm.backend.api.content.codes;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

/**
 * GiftMoneyResponseCode
 * Класс для кодов ответов типа GiftMoneyResponse
 */
public enum GiftMoneyResponseCode implements ContentResponseCode {
    /** Код подтверждения отсутствия ошибки */
    OK(1);

    /**
     * The numeric value sent on the wire; getCode returns it unchanged.
     */
    private int code;

    GiftMoneyResponseCode(int code) {
        this.code = code;
    }

    /**
     * With only OK declared, find(1) returns OK and any other value, including 0, throws
     * IllegalArgumentException.
     */
    public static GiftMoneyResponseCode find(int code) {
        for (GiftMoneyResponseCode arrayItem : GiftMoneyResponseCode.values()) {
            if (arrayItem.getCode() == code) return arrayItem;
        }
        throw new IllegalArgumentException("Invalid GiftMoneyResponseCode code: " + code);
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
        return TSMContentResponseType.GIFT_MONEY;
    }

    /**
     * No error flag field exists, so every constant reports false regardless of its code.
     */
    @Override
    public final boolean isError() {
        return false;
    }
}
