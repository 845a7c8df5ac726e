package ru.telvilor.innovation.tsm.backend.api.content.codes;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

/**
 * PersonalDataContentResponseCode
 * Класс для кодов ответов типа PersonalDataContentResponse
 */
public enum PersonalDataContentResponseCode  implements ContentResponseCode {
    /** Персональные данные изменены */
    PERSO_DATA_CHANGED(5),
    /** Электронный почтовый адрес подтверждён */
    EMAIL_VALIDATED(6),
    /** Данные уже зарегистрированны */
    PERSO_DATA_ALLREADY_REGISTERED(2001, true),
    /** Истек таймаут изменения персональных данных */
    PERSO_DATA_CHANGE_TIMED_OUT(2003, true),
    /** Секрет не валиден */
    SECRET_INVALID(2004, true),
    /** Пароль не валиден */
    PASSWORD_INVALID(2005, true),
    /** Некорректный секрет или пароль */
    SECRET_OR_PASSWORD_INVALID(2006, true),
    /** Проверка электронного почтового адреса завершилась неудачей  */
    EMAIL_VALIDATION_FAILED(2007, true),
    /** Не удалось отправить электронное письмо */
    EMAIL_SENDING_FAILED(2008, true),
    /** Обнаружено мошенничество электронной почты */
    EMAIL_FRAUD(2009, true);

    private int code;
    /**
     * Defaults to false. PERSO_DATA_CHANGED and EMAIL_VALIDATED are the only non-errors.
     */
    private boolean isError;

    PersonalDataContentResponseCode(int code) {
        this.code = code;
    }

    PersonalDataContentResponseCode(int code, boolean isError) {
        this.code = code;
        this.isError = isError;
    }

    /**
     * Returns the first constant with the given code. 2002 is not declared and throws
     * IllegalArgumentException. Numbers such as 2004 also appear in CommonContentResponseCode with
     * another meaning, so the enum must be chosen by type before calling find.
     */
    public static PersonalDataContentResponseCode find(int code) {
        for (PersonalDataContentResponseCode arrayItem : PersonalDataContentResponseCode.values()) {
            if (arrayItem.getCode() == code) return arrayItem;
        }
        throw new IllegalArgumentException("Invalid PersonalDataContentResponseCode code: " + code);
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
        // Fixed for every constant in this enum.
        return TSMContentResponseType.PERSONAL_DATA;
    }

    @Override
    public final boolean isError() {
        return isError;
    }
}
