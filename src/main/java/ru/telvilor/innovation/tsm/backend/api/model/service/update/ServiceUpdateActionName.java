/*
 * Maps each update action constant to the string that getActionName returns, and that string
 * differs from the constant's own name.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.update;

public enum ServiceUpdateActionName {

    WS_PASSWORD_UPDATE("wsUpdatePassword"), WS_PASSWORD_COUNTER_RESET("wsResetRecordVerifyCounter");

    private final String actionName;

    private ServiceUpdateActionName(String name) {
        this.actionName = name;
    }

    public final String getActionName() {
        return actionName;
    }
}
