package ru.telvilor.innovation.tsm.backend.api.content.codes;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

/**
 * HCEWalletResponseCode
 * Класс для кодов ответов типа HCEResponse
 */
public enum HCEWalletResponseCode implements ContentResponseCode {
    /** HCE кошелек не найден */
    HCE_WALLET_NOT_FOUND(800, true),
    /** Срок действия кода активации истек */
    EXPIRED_ACTIVATION_CODE(801, true),
    /** Информация для регистрации клиента не найдена на сервере */
    CLIENT_REG_INFO_NOT_FOUND(802, true),
    /** Сессия CBP невалидна */
    CBP_SESSION_INVALID(803, true),
    /** Не найден профиль карты */
    CARD_PROFILE_NOT_FOUND(804, true),
    /** Получен неправильный код активации */
    WRONG_ACTIVATION_CODE(805, true),
    /** Выдача HCE сервиса отклонена */
    HCE_SERVICE_ISSUE_REJECTED(806, true),
    /** Требуется миграция */
    MIGRATION_EXPECTED(807, true),
    /** Неподдерживаемая версия */
    WRONG_VERSION(808, true),
    /** Неизвестная ошибка */
    UNKNOWN_ERROR(809, true);

    private int code;
    /**
     * This field is named error, not isError. Every declared constant passes true, so isError
     * returns true for all of them.
     */
    private boolean error;

    HCEWalletResponseCode(int code) {
        this.code = code;
    }

    HCEWalletResponseCode(int code, boolean error) {
        this.code = code;
        this.error = error;
    }

    /**
     * Valid codes are 800 to 809, and anything else throws IllegalArgumentException. Codes must
     * stay unique because the first match wins.
     */
    public static HCEWalletResponseCode find(int code) {
        for (HCEWalletResponseCode arrayItem : HCEWalletResponseCode.values()) {
            if (arrayItem.getCode() == code) return arrayItem;
        }
        throw new IllegalArgumentException("Invalid HCEWalletResponseCode code: " + code);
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
        // Every constant carries this type. It is what separates UNKNOWN_ERROR(809) here from
        // UNKNOWN_ERROR in CommonContentResponseCode.
        return TSMContentResponseType.HCE_WALLET;
    }

    @Override
    public final boolean isError() {
        return error;
    }
}
