/*
 * Maps status-related numeric response codes to enum constants, each tagged with the
 * APPLICATION_STATUS content type and an error flag. Callers turn a wire code into a constant with
 * find, then read getCode, getName, getType and isError through ContentResponseCode.
 */
package ru.telvilor.innovation.tsm.backend.api.content.codes;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

/**
 * ApplicationStateContentResponseCode
 * Класс для кодов ответов типа ApplicationStateContentResponse
 */
public enum ApplicationStateContentResponseCode  implements ContentResponseCode {
    /** Текущее значение статуса */
    STATE_CURRENT_VALUE(1),
    /** Ошибка обновления статуса */
    STATE_CHANGE_ERROR(1001, true),
    /** Ошибка запроса статуса */
    STATE_REQUEST_ERROR(1002, true);

    private int code;
    private boolean isError;

    /**
     * Success codes use this constructor, so isError keeps its default false;
     * STATE_CURRENT_VALUE(1) is the only such constant here.
     */
    ApplicationStateContentResponseCode(int code) {
        this.code = code;
    }

    ApplicationStateContentResponseCode(int code, boolean isError) {
        this.code = code;
        this.isError = isError;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches;
     * find(1002) gives STATE_REQUEST_ERROR, while find(3) reaches the throw.
     */
    public static ApplicationStateContentResponseCode find(int code) {
        for (ApplicationStateContentResponseCode arrayItem : ApplicationStateContentResponseCode.values()) {
            if (arrayItem.getCode() == code) return arrayItem;
        }
        throw new IllegalArgumentException("Invalid ApplicationStateContentResponseCode code: " + code);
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
        return TSMContentResponseType.APPLICATION_STATUS;
    }

    @Override
    public final boolean isError() {
        return isError;
    }
}
