/*
 * Lists the actions a profile can name, from INITIALIZE through card commands, GENERATE_AC, CCC,
 * CANCEL and STOP.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.profile;

/**
 * <p>Enumeration of profile actions</p>
 *
 */
public enum Action {
    INITIALIZE,

    CL_START,
    SELECT_AID,
    SELECT_AID_ALTERNATE,
    SELECT_PPSE,
    READ_RECORD,
    GPO,

    GENERATE_AC,

    CCC,

    CANCEL,
    STOP
}
