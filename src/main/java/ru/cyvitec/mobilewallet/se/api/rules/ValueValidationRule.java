/*
 * Passes when the stored value's equals method accepts the object; null input fails.
 */
package ru.cyvitec.mobilewallet.se.api.rules;

class ValueValidationRule implements ValidationRule {

	private Object mValue;
	
	public ValueValidationRule(Object value) {
		mValue = value;
	}

	@Override
	public boolean validate(Object obj) {
		return mValue.equals(obj);
	}
}
