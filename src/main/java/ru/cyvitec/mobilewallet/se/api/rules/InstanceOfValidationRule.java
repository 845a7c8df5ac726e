/*
 * Passes when the object is an instance of the given class or a subclass; null never passes.
 */
package ru.cyvitec.mobilewallet.se.api.rules;

class InstanceOfValidationRule implements ValidationRule {

	private Class<?> mClassInstance;

    public InstanceOfValidationRule(Class<?> classInstance) {
        mClassInstance = classInstance;
    }

	@Override
	public boolean validate(Object obj) {
		return mClassInstance.isInstance(obj);
	}
}
