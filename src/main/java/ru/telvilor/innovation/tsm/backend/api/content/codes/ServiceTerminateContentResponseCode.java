package ru.telvilor.innovation.tsm.backend.api.content.codes;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

/**
 * ServiceTerminateContentResponseCode
 * Класс для кодов ответов типа ServiceTerminationContentResponse
 */
public enum ServiceTerminateContentResponseCode implements ContentResponseCode {
    /** Запрос на выполнение процесса обработки удаления сервиса принят к исполнению */
    TERMINATION_REQUEST_PROCESSED(1),
    /** Процесс удаления сервиса запущен */
    TERMINATION_STARTED(2),
    /** Процесс удаления сервиса завершен */
    TERMINATION_FINISHED(3),
    /** Ошибка запроса процесса удаления сервиса */
    TERMINATION_REQUEST_ERROR(1001, true),
    /** Ошибка при обработке процесса удаления сервиса (на любом этапе) */
    TERMINATION_ERROR(1002, true);

    private int code;
    /**
     * Defaults to false. Codes 1 to 3 track request, start and finish, while 1001 and 1002 are
     * errors.
     */
    private boolean isError;

    ServiceTerminateContentResponseCode(int code) {
        this.code = code;
    }

    ServiceTerminateContentResponseCode(int code, boolean isError) {
        this.code = code;
        this.isError = isError;
    }

    /**
     * Any undeclared code throws IllegalArgumentException. The first matching constant is
     * returned, so codes must stay unique within this enum.
     */
    public static ServiceTerminateContentResponseCode find(int code) {
        for (ServiceTerminateContentResponseCode arrayItem : ServiceTerminateContentResponseCode.values()) {
            if (arrayItem.getCode() == code) return arrayItem;
        }
        throw new IllegalArgumentException("Invalid ServiceTerminateContentResponseCode code: " + code);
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
        // The same type for every constant, so the numbers 1 to 3 only read as termination states
        // under it.
        return TSMContentResponseType.SERVICE_TERMINATION;
    }

    @Override
    public final boolean isError() {
        return isError;
    }
}
