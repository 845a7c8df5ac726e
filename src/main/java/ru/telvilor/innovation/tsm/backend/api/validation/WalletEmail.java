/*
 * Each usage must supply message, groups and payload, as none has a default.
 */
package ru.telvilor.innovation.tsm.backend.api.validation;

import javax.validation.Payload;

public @interface WalletEmail {
	String message();

	Class<?>[] groups();

	Class<? extends Payload>[] payload();
}
