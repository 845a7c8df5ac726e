package ru.telvilor.innovation.tsm.mw.api.names;

/**
 * Result codes of an execute call, by name.
 */
public enum Result {
    ok,
    clientAlreadyLinked,
    msisdnValidationFailed
}
