/*
 * Declares message, groups and payload without defaults, so each use must supply them.
 */
package ru.telvilor.innovation.tsm.backend.api.validation;

import javax.validation.Payload;

public @interface Msisdn {
	String message();

	Class<?>[] groups();

	Class<? extends Payload>[] payload();
}
