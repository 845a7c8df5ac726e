/*
 * Possible results of checking a code: OK, INVALID or EXPIRED.
 */
package ru.telvilor.innovation.tsm.backend.api.model.personal;

public enum CodeCheckStatus {

    OK,
    INVALID,
    EXPIRED
}
