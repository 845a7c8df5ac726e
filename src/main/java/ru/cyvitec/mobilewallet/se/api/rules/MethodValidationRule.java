/*
 * Calls a named public method on the object by reflection, with parameter types and values taken
 * from the InstanceParam array in order, and gives the inner rule the return value. An exception
 * from lookup or invocation is handed to the inner rule instead, so a rule can test for failure.
 */
package ru.cyvitec.mobilewallet.se.api.rules;

import java.lang.reflect.Method;

import ru.cyvitec.mobilewallet.se.api.InstanceParam;

class MethodValidationRule implements ValidationRule {

	private ValidationRule mRule;
	private String mMethodName;
	private InstanceParam[] mParams;

	public MethodValidationRule(ValidationRule rule, String methodName, InstanceParam[] params) {
		mRule = rule;
		mMethodName = methodName;
		mParams = params;
	}

	@Override
	public boolean validate(Object obj) {
		Object res = null;

		Class<?>[] parameterTypes = new Class<?>[mParams.length];
		Object[] objs = new Object[mParams.length];
		for (int i = 0; i < mParams.length; i++) {
			parameterTypes[i] = mParams[i].getClassInstance();
			objs[i] = mParams[i].getValue();
		}
		try {
			Method method = obj.getClass().getMethod(mMethodName, parameterTypes);
			res = method.invoke(obj, objs);
		} catch (Exception e) {
			return mRule.validate(e);
		}

		return mRule.validate(res);
	}
}
