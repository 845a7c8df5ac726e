/*
 * Request body reporting the outcome of writing a ticket image to a card: a session id, a success
 * flag and an optional failure reason. Extra parameters come from AbstractEntityWithParams.
 */
package ru.telvilor.innovation.tsm.backend.api.model.plastic;

import ru.telvilor.innovation.tsm.backend.api.model.AbstractEntityWithParams;

/**
 * <b>Фиксация результатов записи образа на пластик</b>
 * <p/>
 * Класс представляет собой тело запроса данных к серверу ТСМ.
 */

public class FinishTicketStoringRequest extends AbstractEntityWithParams {

    private String sessionId = null;
    /**
     * Defaults to false, so a request from the empty constructor reports failure until
     * setSuccess(true) is called.
     */
    private boolean success = false;
    /**
     * Left null by default; nothing here ties it to success being false.
     */
    private String failReason = null;

    public FinishTicketStoringRequest() {
    }

    /**
     * Stores all three values as given, with no check that a reason accompanies a failure.
     */
    public FinishTicketStoringRequest(String sessionId, boolean success, String failReason) {
        this.sessionId = sessionId;
        this.success = success;
        this.failReason = failReason;
    }

    public String getFailReason() {
        return failReason;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
