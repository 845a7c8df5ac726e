/*
 * Outcomes a contactless transaction context can record: MCHIP or MAGSTRIPE first tap or
 * completion, a context conflict, or unsupported transit.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless;

/**
 * <p>Contactless transaction context type enumeration</p>
 *
 */
public enum ContactlessTransactionContextType {
    MCHIP_FIRST_TAP,
    MCHIP_COMPLETED,
    MAGSTRIPE_FIRST_TAP,
    MAGSTRIPE_COMPLETED,
    CONTEXT_CONFLICT,
    UNSUPPORTED_TRANSIT
}
