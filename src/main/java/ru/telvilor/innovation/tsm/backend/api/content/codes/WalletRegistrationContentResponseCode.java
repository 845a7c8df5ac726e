package ru.telvilor.innovation.tsm.backend.api.content.codes;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

/**
 * Codes of the REGISTRATION family: the steps and failures of wallet registration.
 */
public enum WalletRegistrationContentResponseCode implements ContentResponseCode {
    /** Данные клиента проверены */
    CLIENT_INFO_CHECKED(1),
    /** Кошелек готов к регистрации */
    WALLET_READY_TO_REGISTER(2),
    /** Клиент уже привязан */
    CLIENT_ALREADY_LINKED(1001, true),
    /** Устройство уже привязано */
    DEVICE_ALREADY_LINKED(1002, true),
    /** SIM-карта уже привязана */
    SIM_ALREADY_LINKED(1003, true),
    /** Неверные данные пользователя */
    INCONSISTENT_USER_DATA(1004, true),
    /** Неизвестный email */
    UNKNOWN_EMAIL(1005, true),
    /** Неизвестная SIM-карта */
    UNKNOWN_SIM(1006, true),
    /** Защищенный элемент не поддерживается */
    SECURE_ELEMENT_UNSUPPORTED(1007, true),
    /** Защищенный элемент не готов к работе */
    SECURE_ELEMENT_IS_NOT_READY_TO_BE_USED(1008, true),
    /** Кошелек для устройства не найден */
    WALLET_FOR_DEVICE_NOT_FOUND(1009, true),
    /** Подтверждение регистрации не удалось */
    WALLET_REGISTRATION_CONFIRM_FAILED(1010, true),
    /** Регистрация кошелька не удалась */
    WALLET_REGISTRATION_FAILED(1011, true);

    private int code;
    private boolean isError;

    WalletRegistrationContentResponseCode(int code) {
        this.code = code;
    }

    WalletRegistrationContentResponseCode(int code, boolean isError) {
        this.code = code;
        this.isError = isError;
    }

    public static WalletRegistrationContentResponseCode find(int code) {
        for (WalletRegistrationContentResponseCode arrayItem : WalletRegistrationContentResponseCode.values()) {
            if (arrayItem.getCode() == code) return arrayItem;
        }
        throw new IllegalArgumentException("Invalid WalletRegistrationContentResponseCode code: " + code);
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
        return TSMContentResponseType.REGISTRATION;
    }

    @Override
    public final boolean isError() {
        return isError;
    }
}
