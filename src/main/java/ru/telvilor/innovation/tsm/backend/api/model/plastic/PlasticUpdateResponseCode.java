package ru.telvilor.innovation.tsm.backend.api.model.plastic;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

/**
 * Коды ответов для операций обновления пластика
 */

public enum PlasticUpdateResponseCode implements ContentResponseCode {

    /**
     * Ошибка, время ожидания подтверждения обновления билета истекло
     */
    PLASTIC_UPDATE_ERROR_WAIT_CLIENT_TICKET_UPDATED_TIMEOUT(66000 + 607, true),

    /**
     * Ошибка, получен невалидный выбранный билет
     */
    PLASTIC_UPDATE_ERROR_INVALID_CHOSEN_TICKET(66000 + 606, true),

    /**
     * Ошибка, получена невалидная сумма для обновлений
     */
    PLASTIC_UPDATE_ERROR_INVALID_SUM(66000 + 605, true),

    /**
     * Ошибка от ядра СП
     */
    PLASTIC_UPDATE_ERROR_SP_RETURNS_ERROR(66000 + 604, true),

    /**
     * Переданный идентификатор Mifare пластика является невалидным
     */
    PLASTIC_UPDATE_ERROR_INVALID_MIFARE_UID(66000 + 602, true),

    /**
     * Запрошенный продукт не поддерживается
     */
    PLASTIC_UPDATE_ERROR_UNSUPPORTED_OFFER(66000 + 601, true),

    /**
     * Образ билета для записи на пластик успешно сгенерирован
     */
    PLASTIC_UPDATE_GET_NEW_TICKET_IMAGE_SUCCESS(20, false),

    /**
     * Операция подтверждения успешно обработана
     */
    PLASTIC_UPDATE_FINISH_PROCESS_SUCCESS(30, false),;

    /**
     * Внутренний код ответа
     */
    private final int code;
    /**
     * Признак ошибки
     */
    private final boolean isError;

    /**
     * Error codes are 66000 plus an offset, e.g. 66000 + 607 = 66607. The two success codes, 20
     * and 30, are small values with isError false.
     */
    PlasticUpdateResponseCode(int code, boolean isError) {

        this.code = code;
        this.isError = isError;
    }

    /**
     * Scans all constants in declaration order and returns the first whose code matches. It never
     * returns null; an unknown value throws IllegalArgumentException naming this class and the
     * value. Codes must stay unique, or later duplicates are never found.
     */
    public static PlasticUpdateResponseCode find(int codeValue) {
        for (PlasticUpdateResponseCode code : PlasticUpdateResponseCode.values()) {
            if (code.getCode() == codeValue) {
                return code;
            }
        }
        throw new IllegalArgumentException(
                String.format("Invalid code '%s:%s'",
                        PlasticUpdateResponseCode.class.getName(),
                        codeValue)
        );
    }

    @Override
    public final int getCode() {

        return this.code;
    }

    @Override
    public final String getName() {

        // Returns the constant's own name, so renaming a constant changes the name callers see.
        return name();
    }

    @Override
    public final ContentResponseType getType() {

        // Every constant reports the same PLASTIC_UPDATE type.
        return TSMContentResponseType.PLASTIC_UPDATE;
    }

    @Override
    public final boolean isError() {

        return this.isError;
    }
}
