/*
 * One yes-or-no check on an object; rules nest by wrapping others.
 */
package ru.cyvitec.mobilewallet.se.api.rules;

public interface ValidationRule {
	boolean validate(Object obj);
}
