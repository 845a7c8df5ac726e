/*
 * Passes every input, including null, without looking at it.
 */
package ru.cyvitec.mobilewallet.se.api.rules;

class StubValidationRule implements ValidationRule {

	@Override
	public boolean validate(Object obj) {
		return true;
	}
}
