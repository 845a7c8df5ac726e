/*
 * Passes any array, including primitive arrays; null input throws NullPointerException.
 */
package ru.cyvitec.mobilewallet.se.api.rules;

class ArrayValidationRule implements ValidationRule {

    @Override
    public boolean validate(Object obj) {
        Class<? extends Object> cls = obj.getClass();
        return cls.isArray();
    }
}
