package ru.telvilor.innovation.tsm.backend.api.content.codes;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

/**
 * ApplicationIssueContentResponseCode
 * Класс для кодов ответов типа ApplicationIssueContentResponse
 */
public enum ApplicationIssueContentResponseCode implements ContentResponseCode {
    /** Заявка на выпуск платежного продукта принята к исполнению */
    ISSUE_REQUEST_PROCESSED(1),
    /** Для продолжения процесса выпуска платежного сервиса требуется дополнительная авторизация */
    ISSUE_NEED_ADDITIONAL_AUTH(2),
    /** Код подтверждения принят */
    ISSUE_AUTH_CODE_ACCEPTED(3),
    /** Процесс выпуска платежного продукта начат */
    ISSUE_STARTED(4),
    /** Платеж прошел - этап в процессе выпуска платежного продукта */
    ISSUE_PAY_SUCCESS(5),
    /** Введен неверный код подтверждения */
    ISSUE_INVALID_AUTH_CODE(1106, true),
    /** Превышено количество попыток ввода кода подтверждения */
    ISSUE_AUTH_ATTEMPTS_EXCEEDED(1107, true),
    /** Не удалось отправить заявку на выпуск продукта платежной платформы */
    ISSUE_REQUEST_ERROR(1108, true),
    /** Ошибка выпуска ПП */
    ISSUE_ERROR(1109, true),
    /** Истек таймаут запроса на выпуск */
    ISSUE_REQUEST_TIMEOUT(1110, true),
    /** Процесс выпуска заказа не стартовал с заданным timeout */
    ISSUE_START_TIMEOUT(1111, true),
    /** Ошибка старта процесса выпуска заказа */
    ISSUE_START_ERROR(1112, true),
    /** Платеж не прошел */
    ISSUE_PAY_FAIL(1114, true);

    private int code;
    /**
     * Stays false for the one-argument constructor. Codes 1 to 5 are progress states, and every
     * code from 1106 up is an error.
     */
    private boolean isError;

    ApplicationIssueContentResponseCode(int code) {
        this.code = code;
    }

    ApplicationIssueContentResponseCode(int code, boolean isError) {
        this.code = code;
        this.isError = isError;
    }

    /**
     * Returns the first constant whose code equals the argument, so a duplicate code would hide
     * the later constant. An undeclared number such as 1113 throws IllegalArgumentException.
     */
    public static ApplicationIssueContentResponseCode find(int code) {
        for (ApplicationIssueContentResponseCode arrayItem : ApplicationIssueContentResponseCode.values()) {
            if (arrayItem.getCode() == code) return arrayItem;
        }
        throw new IllegalArgumentException("Invalid ApplicationIssueContentResponseCode code: " + code);
    }

    @Override
    public final int getCode() {
        return code;
    }

    @Override
    public final String getName() {
        // Returns the constant name, so renaming a constant changes what callers get from getName.
        return name();
    }

    @Override
    public final ContentResponseType getType() {
        // Fixed for all constants. A code number only has meaning together with this type.
        return TSMContentResponseType.APPLICATION_ISSUE;
    }

    @Override
    public final boolean isError() {
        return isError;
    }
}
