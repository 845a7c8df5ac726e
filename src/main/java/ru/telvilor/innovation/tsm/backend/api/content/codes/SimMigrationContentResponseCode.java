/*
 * Enumerates the outcomes of a SIM-card change process, each with a numeric code, an error flag
 * and the fixed SIM_MIGRATION content type. The error flag is set per constant rather than derived
 * from the number: 101 and 202 are errors, while 1 and 201 are not.
 */
package ru.telvilor.innovation.tsm.backend.api.content.codes;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

/**
 * SimMigrationContentResponseCode
 * Класс для кодов ответов типа SimMigrationContentResponse
 */
public enum SimMigrationContentResponseCode  implements ContentResponseCode {
    /** Процедура смены SIM-карты начата */
    SIM_MIGRATION_STARTED(1),
    /** Такая SIM-карта уже связана с текущим аккаунтом */
    SIM_ALREADY_LINKED(101, true),
    /** Смена SIM-карты выполнена успешно */
    SIM_MIGRATION_SUCCESS(201),
    /** Ошибка (не удалось выполнить миграцию) */
    SIM_MIGRATION_FAILED(202, true);

    private int code;
    private boolean isError;

    /**
     * Leaves isError at false, so SIM_MIGRATION_STARTED and SIM_MIGRATION_SUCCESS report success.
     */
    SimMigrationContentResponseCode(int code) {
        this.code = code;
    }

    SimMigrationContentResponseCode(int code, boolean isError) {
        this.code = code;
        this.isError = isError;
    }

    /**
     * Returns the constant whose code equals the argument, e.g. 201 gives SIM_MIGRATION_SUCCESS;
     * any code other than 1, 101, 201 and 202 throws IllegalArgumentException with the value in
     * the message.
     */
    public static SimMigrationContentResponseCode find(int code) {
        for (SimMigrationContentResponseCode arrayItem : SimMigrationContentResponseCode.values()) {
            if (arrayItem.getCode() == code) return arrayItem;
        }
        throw new IllegalArgumentException("Invalid SimMigrationContentResponseCode code: " + code);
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
        return TSMContentResponseType.SIM_MIGRATION;
    }

    @Override
    public final boolean isError() {
        return isError;
    }
}
