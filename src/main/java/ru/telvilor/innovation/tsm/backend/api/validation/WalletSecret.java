/*
 * Like the other annotations here, requires message, groups and payload at every use.
 */
package ru.telvilor.innovation.tsm.backend.api.validation;

import javax.validation.Payload;

public @interface WalletSecret {
	String message();

	Class<?>[] groups();

	Class<? extends Payload>[] payload();
}
