package ru.telvilor.innovation.tsm.backend.api.content.codes;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

/**
 * ServiceResponseCode
 * Класс для кодов ответов типа ServiceResponse
 */
public enum ServiceResponseCode implements ContentResponseCode {
    /** Изменилась доступность услуги */
    SERVICE_AVAILABILITY_CHANGED(1),
    /** Кеш предложений обновлён */
    OFFERS_CACHE_UPDATED(401),
    /** Список экземпляров сервисов обновлен */
    SERVICE_INSTANCE_UPDATE_LIST(403),
    /** Неизвестный платежный сервис */
    UNKNOWN_PAYMENT_SERVICE(1113, true),
    /** Неизвестный код сервиса */
    UNKNOWN_SERVICE(2005, true),
    /** Услуга временно не доступна */
    SERVICE_TEMPORARY_UNAVAILABLE(2006, true),
    /** Услуга постоянно недоступна */
    SERVICE_PERMANENTLY_UNAVAILABLE(2007, true),
    /** Активация услуги недоступна */
    SERVICE_ACTIVATION_UNAVAILABLE(2008, true),
    /** Неизвестный экземпляр сервиса */
    UNKNOWN_SERVICE_INSTANCE(2009, true),
    /** Неверно заданные платежные данные */
    INVALID_PAYMENT_DATA(2010, true),
    /** Требуется обновление сервиса */
    SERVICE_NEED_UPDATE(2011),
    /** Меню восстановления */
    RECOVERY_MENU(2012),
    /** Услуга уже выпущена */
    SERVICE_ALREADY_ISSUED(2013, true),
    /**
     * A trailing comma is allowed before this semicolon, so new constants can be added above it
     * without touching other lines.
     */
    ;

    private int code;
    /**
     * False unless it is passed in. SERVICE_NEED_UPDATE and RECOVERY_MENU use the one-argument
     * constructor, so they are not errors even though they sit among the 2000-range error codes.
     */
    private boolean isError;

    ServiceResponseCode(int code) {
        this.code = code;
    }

    ServiceResponseCode(int code, boolean isError) {
        this.code = code;
        this.isError = isError;
    }

    /**
     * Returns the first matching constant. Unknown codes throw IllegalArgumentException and never
     * yield null.
     */
    public static ServiceResponseCode find(int code) {
        for (ServiceResponseCode arrayItem : ServiceResponseCode.values()) {
            if (arrayItem.getCode() == code) return arrayItem;
        }
        throw new IllegalArgumentException("Invalid ServiceResponseCode code: " + code);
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
        // Fixed for all constants. Code 401 also exists in SmsContentResponseCode, and this type
        // distinguishes them.
        return TSMContentResponseType.SERVICE;
    }

    @Override
    public final boolean isError() {
        return isError;
    }
}
