package ru.telvilor.innovation.tsm.backend.api.content.codes;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

/**
 * ApplicationInfoContentResponseCode
 * Класс для кодов ответов типа ApplicationInfoContentResponse
 */
public enum ApplicationInfoContentResponseCode  implements ContentResponseCode {
    /** Информации об оффлайн атрибутах */
    OFFLINE_META_INFO(1),
    /** Информация об операции с заданным ID */
    OFFER_OPERATION(2),
    /** Информация об услуге */
    SERVICE_INFO(4),
    /** Информация о конфигурации доставки заявки на выдачу ПП */
    DELIVERY_REQUEST_INFO(5),
    /** Данные для запроса на перевыпуск продукта платежной платформы */
    REISSUE_REQUEST_INFO(6),
    /** Не поддерживаемая операция*/
    UNSUPPORTED_OPERATION(1001, true);

    private int code;
    /**
     * Left false by the one-argument constructor, so UNSUPPORTED_OPERATION is the only constant
     * that reports an error.
     */
    private boolean isError;

    ApplicationInfoContentResponseCode(int code) {
        this.code = code;
    }

    ApplicationInfoContentResponseCode(int code, boolean isError) {
        this.code = code;
        this.isError = isError;
    }

    /**
     * Scans all constants and returns the first one with a matching code, so codes must stay
     * unique within this enum. An undeclared code, for example 3, throws IllegalArgumentException
     * instead of returning null.
     */
    public static ApplicationInfoContentResponseCode find(int code) {
        for (ApplicationInfoContentResponseCode arrayItem : ApplicationInfoContentResponseCode.values()) {
            if (arrayItem.getCode() == code) return arrayItem;
        }
        throw new IllegalArgumentException("Invalid ApplicationInfoContentResponseCode code: " + code);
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
        // Every constant shares this type. The same number can mean something else in another code
        // enum.
        return TSMContentResponseType.APPLICATION_INFO;
    }

    @Override
    public final boolean isError() {
        return isError;
    }
}
