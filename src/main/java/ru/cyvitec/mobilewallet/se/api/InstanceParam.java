/*
 * Holds one argument for a reflective method call: a class name, a value and a default flag given
 * at construction, plus a Class that stays null until setClassInstance is called.
 * MethodValidationRule reads that Class as the parameter type.
 */
package ru.cyvitec.mobilewallet.se.api;

public class InstanceParam {

    private Class<?> mClassInstance;
	private String mClassName;
	private Object mValue;
	private boolean mHasDefault;

	public InstanceParam(String className, Object value, boolean hasDefault) {
        mClassName = className;
		mValue = value;
		mHasDefault = hasDefault;
	}

    public Class<?> getClassInstance() {
        return mClassInstance;
    }

	public Object getValue() {
		return mValue;
	}

	public boolean isHasDefault() {
		return mHasDefault;
	}

    public String getClassName() {
        return mClassName;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    public void setClassInstance(Class<?> classInstance) {
        mClassInstance = classInstance;
    }
}
