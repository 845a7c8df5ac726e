package ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common;

public enum ReturnCode {

	/** Operation is successfully completed. */
	OK,

	/** Incorrect parameters. */
	ERROR_INVALID_INPUT,

    /** State required for requested operation is wrong. */
	ERROR_STATE,

	/** Specified profile is incompatible. */
	ERROR_INCOMPATIBLE_PROFILE,

	/** Error with credentials. */
	ERROR_CREDENTIALS,

    /** Action is not allowed in the current state. */
    ERROR_ACTION_NOT_ALLOWED_IN_CURRENT_STATE,
	
    /** Requested operation is not implemented. */
    ERROR_NOT_IMPLEMENTED;

	/**
	 * Enum constants are singletons, so the identity check suffices; every code other than OK
	 * counts as failure.
	 */
	public final boolean isOK() {
		return this==OK;
	}
}
