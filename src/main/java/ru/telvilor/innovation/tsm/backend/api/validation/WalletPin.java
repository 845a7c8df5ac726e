/*
 * Three elements, none defaulted: message, groups and payload must appear at every use.
 */
package ru.telvilor.innovation.tsm.backend.api.validation;

import javax.validation.Payload;

public @interface WalletPin {
	String message();

	Class<?>[] groups();

	Class<? extends Payload>[] payload();
}
