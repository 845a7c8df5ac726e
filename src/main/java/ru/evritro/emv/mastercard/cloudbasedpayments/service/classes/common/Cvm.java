package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common;

/**
 * DEVICE_MOBILE_PIN is the only constant, so any non-null Cvm equals it.
 */
public enum Cvm {

	/** MOBILE PIN on device screen */
	DEVICE_MOBILE_PIN,
}
