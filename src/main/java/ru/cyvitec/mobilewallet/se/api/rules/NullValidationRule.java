/*
 * Passes only for null input, overriding the inherited equality check.
 */
package ru.cyvitec.mobilewallet.se.api.rules;

class NullValidationRule extends ValueValidationRule {

	public NullValidationRule() {
		super(null);
	}

	@Override
	public boolean validate(Object obj) {
		return obj == null;
	}
}
