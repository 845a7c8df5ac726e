/*
 * Holds one method signature for a reflection probe: class name, method name, expected return type
 * and exact parameter types. NfcManagerFactory.checkForCondition reads these four values back.
 */
package com.ixnebex.se;

/*
 * Condition entry.
 *
 */
public class ConditionHolder {

	private String mClassName;
	private String mMethodName;
	private Class<?> mReturnType;
	private Class<?>[] mMethodParams;

	public ConditionHolder ( String className, String methodName, Class<?> returnType, Class<?> ... params ) {
		mClassName = className;
		mMethodName = methodName;
		mReturnType = returnType;
		mMethodParams = params;
	}

	public String getClassName () {
		return mClassName;
	}

	public String getMethodName () {
		return mMethodName;
	}

	public Class<?> getReturnType () {
		return mReturnType;
	}

	public Class<?> [] getMethodParams () {
		return mMethodParams;
	}

}
