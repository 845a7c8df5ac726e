package ru.telvilor.innovation.tsm.backend.api.content.codes;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

/**
 * BillingResponseCode
 * Класс для кодов ответов типа BillingResponse
 */
public enum BillingResponseCode implements ContentResponseCode {
    /** Завершение процесса обработки платежа (успешного или неуспешного) */
    BILLING_FINISH(0),
    /** Запрос на проведение платежа выполнен успешно */
    BILLING_REQUEST_SUCCESS(100),
    /** Ошибка отправки запроса на проведение платежа в мобильное приложение */
    BILLING_REQUEST_FAIL(200, true),
    /** Таймаут на отправку ответа от мобильного приложения на стороне биллинга по платежу */
    BILLING_TIMEOUT(300, true),
    /** Подтверждение проведения платежа от мобильного приложения успешно отправлено на исполнение на стороне биллинга */
    BILLING_REQUEST_CONFIRM_SUCCESS(400),
    /** Ошибка отправки подтверждения проведения платежа от мобильного приложения */
    BILLING_REQUEST_CONFIRM_FAIL(500, true),
    /** Подтверждение старта платежа */
    BILLING_PAYMENT_START_COMMIT(600),
    /** Откат старта платежа */
    BILLING_PAYMENT_START_ROLLBACK(700);

    private int code;
    /**
     * False when the one-argument constructor is used. BILLING_FINISH marks completion of either
     * outcome, and BILLING_PAYMENT_START_ROLLBACK is declared without the flag. Both therefore
     * return false from isError.
     */
    private boolean isError;

    BillingResponseCode(int code) {
        this.code = code;
    }

    BillingResponseCode(int code, boolean isError) {
        this.code = code;
        this.isError = isError;
    }

    /**
     * Code 0 is valid here and maps to BILLING_FINISH. Any other undeclared code throws
     * IllegalArgumentException instead of returning null.
     */
    public static BillingResponseCode find(int code) {
        for (BillingResponseCode arrayItem : BillingResponseCode.values()) {
            if (arrayItem.getCode() == code) return arrayItem;
        }
        throw new IllegalArgumentException("Invalid BillingResponseCode code: " + code);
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
        // Shared by all constants, so callers need this type to read the code.
        return TSMContentResponseType.BILLING;
    }

    @Override
    public final boolean isError() {
        return isError;
    }
}
