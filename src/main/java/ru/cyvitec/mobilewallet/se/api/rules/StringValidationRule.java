/*
 * Passes when the object's text contains the given text, ignoring case by lower-casing both; null
 * input throws NullPointerException.
 */
package ru.cyvitec.mobilewallet.se.api.rules;

import android.annotation.SuppressLint;

class StringValidationRule implements ValidationRule {

	private String mValue;
	
	public StringValidationRule(String value) {
		mValue = value;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public boolean validate(Object obj) {
		String objString = obj.toString().toLowerCase();
		return objString.contains(mValue.toLowerCase());
	}
}
