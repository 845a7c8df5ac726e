/*
 * Stores the magstripe set of issuer CVM option flags: four ACK and four PIN booleans with
 * matching getters and setters. It uses the same field names as MChipCvmIssuerOptions but is a
 * separate type with its own instance state, so changing a flag here has no effect on an MChip
 * options object. The flags are independent, so combinations such as both always-required currency
 * flags set together are accepted, and any rule between them has to be applied by the caller.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common;

public class MagstripeCvmIssuerOptions {

	/**
	 * Eight booleans in one declaration with no initializers, so every flag is false on a new
	 * instance.
	 */
	private boolean
		/** ACK Pre-entry Allowed. */
		ACK_PreEntryAllowed,
		/** ACK "Automatically Reset by Application" */
		ACK_AutomaticallyResetByApplication,
		/** ACK "Always Required if Currency Provided" */
		ACK_AlwaysRequiredIfCurrencyProvided,
		/** ACK "Always Required if Currency Not Provided" */
		ACK_AlwaysRequiredIfCurrencyNotProvided,
		/** PIN Pre-entry Allowed. */
		PIN_PreEntryAllowed,
		/** PIN "Automatically Reset by Application" */
		PIN_AutomaticallyResetByApplication,
		/** PIN "Always Required if Currency Provided" */
		PIN_AlwaysRequiredIfCurrencyProvided,
		/** PIN "Always Required if Currency Not Provided" */
		PIN_AlwaysRequiredIfCurrencyNotProvided;

	/**
	 * The body is empty, so the instance starts with all flags false and the setters are the only
	 * way to change them.
	 */
	public MagstripeCvmIssuerOptions() {
	}


	/**
	 * Each getter reads one field directly, so it returns whatever the last setter stored, or
	 * false if no setter ran.
	 */
	public boolean isACK_AlwaysRequiredIfCurrencyNotProvided() {
		return ACK_AlwaysRequiredIfCurrencyNotProvided;
	}

	public boolean isACK_AlwaysRequiredIfCurrencyProvided() {
		return ACK_AlwaysRequiredIfCurrencyProvided;
	}

	public boolean isACK_AutomaticallyResetByApplication() {
		return ACK_AutomaticallyResetByApplication;
	}

	public boolean isACK_PreEntryAllowed() {
		return ACK_PreEntryAllowed;
	}

	public boolean isPIN_AlwaysRequiredIfCurrencyNotProvided() {
		return PIN_AlwaysRequiredIfCurrencyNotProvided;
	}

	public boolean isPIN_AlwaysRequiredIfCurrencyProvided() {
		return PIN_AlwaysRequiredIfCurrencyProvided;
	}

	public boolean isPIN_AutomaticallyResetByApplication() {
		return PIN_AutomaticallyResetByApplication;
	}

	public boolean isPIN_PreEntryAllowed() {
		return PIN_PreEntryAllowed;
	}


	/**
	 * Each setter replaces one field unconditionally, and the other seven keep their values.
	 */
	public void setACK_AlwaysRequiredIfCurrencyNotProvided(boolean ACK_AlwaysRequiredIfCurrencyNotProvided) {
		this.ACK_AlwaysRequiredIfCurrencyNotProvided = ACK_AlwaysRequiredIfCurrencyNotProvided;
	}

	public void setACK_AlwaysRequiredIfCurrencyProvided(boolean ACK_AlwaysRequiredIfCurrencyProvided) {
		this.ACK_AlwaysRequiredIfCurrencyProvided = ACK_AlwaysRequiredIfCurrencyProvided;
	}

	public void setACK_AutomaticallyResetByApplication(boolean ACK_AutomaticallyResetByApplication) {
		this.ACK_AutomaticallyResetByApplication = ACK_AutomaticallyResetByApplication;
	}

	public void setACK_PreEntryAllowed(boolean ACK_PreEntryAllowed) {
		this.ACK_PreEntryAllowed = ACK_PreEntryAllowed;
	}

	public void setPIN_AlwaysRequiredIfCurrencyNotProvided(boolean PIN_AlwaysRequiredIfCurrencyNotProvided) {
		this.PIN_AlwaysRequiredIfCurrencyNotProvided = PIN_AlwaysRequiredIfCurrencyNotProvided;
	}

	public void setPIN_AlwaysRequiredIfCurrencyProvided(boolean PIN_AlwaysRequiredIfCurrencyProvided) {
		this.PIN_AlwaysRequiredIfCurrencyProvided = PIN_AlwaysRequiredIfCurrencyProvided;
	}

	public void setPIN_AutomaticallyResetByApplication(boolean PIN_AutomaticallyResetByApplication) {
		this.PIN_AutomaticallyResetByApplication = PIN_AutomaticallyResetByApplication;
	}

	public void setPIN_PreEntryAllowed(boolean PIN_PreEntryAllowed) {
		this.PIN_PreEntryAllowed = PIN_PreEntryAllowed;
	}

}
