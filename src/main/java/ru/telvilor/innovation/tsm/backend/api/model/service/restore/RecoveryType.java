/*
 * Three recovery kinds; ServiceInstanceRecoveryItem stores one of them as its recoveryType.
 */
package ru.telvilor.innovation.tsm.backend.api.model.service.restore;

public enum RecoveryType {
    ISSUE_REQUEST,
    REISSUE_REQUEST,
    DEPLOYED
}
