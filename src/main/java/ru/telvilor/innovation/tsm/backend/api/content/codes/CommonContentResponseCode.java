package ru.telvilor.innovation.tsm.backend.api.content.codes;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

/**
 * CommonContentResponseCode
 * Класс для кодов ответов типа CommonResponse
 */
public enum CommonContentResponseCode implements ContentResponseCode {
    /** Код подтверждения отсутствия ошибки */
    OK(0),
    /* Завершение процесса работы с заказом*/
    PROCESS_FINISHED(1),
    /** Входящие APDU-команды */
    APDU_INCOMING(2),
    /** Процесс запущен */
    PROCESS_STARTED(3),
    /** Запущен процесс выполнения BPM */
    BPMN_PROCESS_STARTED(4),
    /** Переключить соединение в режим HTTP */
    SWITCH_TO_HTTP(5),
    /** Переключить соединение в режим TCP */
    SWITCH_TO_TCP(6),
    /** Неизвестная ошибка */
    UNKNOWN_ERROR(2001, true),
    /** Процесс для работы с заказом уже запущен */
    PROCESS_ALREADY_STARTED(2002, true),
    /** Неизвестный кошелек */
    UNKNOWN_WALLET(2003, true),
    /** Сессия не найдена */
    SESSION_NOT_FOUND(2004, true),
    /** Превышен лимит операций */
    OPERATION_LIMIT_EXCEED(2008, true),
    /** Не найден объект */
    ITEM_NOT_FOUND(2009, true),
    /** Кошелек временно заблокирован */
    WALLET_TEMPORARY_BLOCKED(2010, true),
    /** Кошелек отключен */
    WALLET_DISABLED(2011, true),
    /** Баланс пуст */
    BALANCE_EMPTY(2012, true),
    /** Операция заблокирована */
    OPERATION_BLOCKED(2013, true),
    /** Платежное приложение не работает с Google Cloud Messaging*/
    GCM_UNSUPPORTED(2014, true);

    private int code;
    /**
     * Defaults to false. Codes 0 to 6 are declared without the flag, and codes from 2001 up are
     * declared with it.
     */
    private boolean isError;

    CommonContentResponseCode(int code) {
        this.code = code;
    }

    CommonContentResponseCode(int code, boolean isError) {
        this.code = code;
        this.isError = isError;
    }

    /**
     * Scans values() on every call and returns the first match. 0 maps to OK, and undeclared
     * numbers such as 2005 throw IllegalArgumentException. A new constant that reuses an existing
     * code could never be reached through this method.
     */
    public static CommonContentResponseCode find(int code) {
        for (CommonContentResponseCode arrayItem : CommonContentResponseCode.values()) {
            if (arrayItem.getCode() == code) return arrayItem;
        }
        throw new IllegalArgumentException("Invalid CommonContentResponseCode code: " + code);
    }

    @Override
    public final int getCode() {
        return code;
    }

    @Override
    public final String getName() {
        // Uses the enum constant name, so renaming a constant such as UNKNOWN_ERROR changes the
        // reported name.
        return name();
    }

    @Override
    public final ContentResponseType getType() {
        // HCEWalletResponseCode also declares UNKNOWN_ERROR, with code 809. This type is what
        // tells the two apart.
        return TSMContentResponseType.COMMON;
    }

    @Override
    public final boolean isError() {
        return isError;
    }
}
