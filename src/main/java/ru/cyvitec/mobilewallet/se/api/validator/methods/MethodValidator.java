/*
 * Holds one expected method signature: a name, the parameter types, and a return type given as a
 * Class.getName() string. validate checks that signature by reflection against the class a
 * ClassValidator supplies. validateInvoke separately delegates to a replaceable ValidationRule
 * that is applied to a live object.
 */
package ru.cyvitec.mobilewallet.se.api.validator.methods;

import java.lang.reflect.Method;

import ru.cyvitec.mobilewallet.se.api.rules.ValidationRule;
import ru.cyvitec.mobilewallet.se.api.rules.ValidationRulesFactory;
import ru.cyvitec.mobilewallet.se.api.utils.Logger;
import ru.cyvitec.mobilewallet.se.api.validator.ClassValidator;

public class MethodValidator {

    protected static final String CLASS_TAG = "MethodValidator";

    private String mName;
    private Class<?>[] mParams;
    private String mReturnType;
    /**
     * Holds the rule from ValidationRulesFactory until setValidationRule replaces it.
     */
    private ValidationRule mValidationRule = ValidationRulesFactory.createStubValidationRule();

    /**
     * Set by validate to the method found on the most recently checked class, and readable by
     * subclasses.
     */
    protected Method mMethod;

    public MethodValidator(String methodName, Class<?>[] methodParams, String returnType) {
        mName = methodName;
        mParams = methodParams;
        mReturnType = returnType;
    }

    public void setValidationRule(ValidationRule rule) {
        mValidationRule = rule;
    }

    public String getName() {
        return mName;
    }

    public Class<?>[] getParams() {
        return mParams;
    }

    public String getReturnType() {
        return mReturnType;
    }

    public boolean validate(ClassValidator classValidator) {
        boolean isValid = false;

        Class<?> clazz = classValidator.getClassInstance();
        try {
            // getMethod matches on the name and the exact parameter types, and it sees public
            // methods, inherited ones included.
            mMethod = clazz.getMethod(getName(), getParams());
        } catch (NoSuchMethodException exception) {
            Logger.e(CLASS_TAG, "method with expected signature not found:" + getName());
            return false;
        }

        if (mMethod != null) {
            // The comparison is by string. For transceive(byte[]) both sides are "[B", and for a
            // void method both sides are "void".
            if (getReturnType().equals(mMethod.getReturnType().getName())) {
                isValid = true;
            } else {
                Logger.e(CLASS_TAG, "method has invalid expected return type:" + getName());
            }
        } else {
            Logger.e(CLASS_TAG, "method with expected signature is null:" + getName());
        }

        return isValid;
    }

    public boolean validateInvoke(Object nxpApiObject) {
        return mValidationRule.validate(nxpApiObject);
    }

}
