/*
 * Holds the response codes for MSISDN validation (401 to 403) and SMS sending (501 to 503),
 * reported under the SMS content type. In each group the first code is the success and the next
 * two are errors, a split kept by choosing the constructor per constant rather than by any range
 * check.
 */
package ru.telvilor.innovation.tsm.backend.api.content.codes;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

/**
 * SmsContentResponseCode
 * Класс для кодов ответов типа SmsContentResponse
 */
public enum SmsContentResponseCode  implements ContentResponseCode {
    /** MSISDN подтверждён */
    MSISDN_VALIDATED(401),
    /** Ошибка валидации MSISDN */
    MSISDN_VALIDATION_FAILED(402, true),
    /** Таймаут валидации истёк */
    MSISDN_VALIDATION_EXPIRED(403, true),
    /** SMS сообщение отправлено */
    SMS_SENT(501),
    /** Ошибка отправки SMS */
    SMS_SENDING_FAILED(502, true),
    /**  Обнаружено мошенничество для SMS */
    SMS_FRAUD(503, true);

    private int code;
    private boolean isError;

    /**
     * Used by MSISDN_VALIDATED and SMS_SENT; isError stays false.
     */
    SmsContentResponseCode(int code) {
        this.code = code;
    }

    SmsContentResponseCode(int code, boolean isError) {
        this.code = code;
        this.isError = isError;
    }

    /**
     * Walks values() until a code matches; find(502) returns SMS_SENDING_FAILED, and an unlisted
     * code such as 400 throws IllegalArgumentException.
     */
    public static SmsContentResponseCode find(int code) {
        for (SmsContentResponseCode arrayItem : SmsContentResponseCode.values()) {
            if (arrayItem.getCode() == code) return arrayItem;
        }
        throw new IllegalArgumentException("Invalid SmsContentResponseCode code: " + code);
    }

    @Override
    public final int getCode() {
        return code;
    }

    @Override
    public final String getName() {
        return name();
    }

    /**
     * Every constant reports TSMContentResponseType.SMS regardless of its code.
     */
    @Override
    public final ContentResponseType getType() {
        return TSMContentResponseType.SMS;
    }

    @Override
    public final boolean isError() {
        return isError;
    }
}
