/*
 * Holds the checks for one class looked up by name: the loaded Class object, four lazily created
 * sets of method checks and, once built, an instance of that class. ApiValidator drives it in
 * order: validate() loads the class, the method sets are checked, createInstance builds an object
 * from InstanceParam values, and validateMethodsInvoke runs each method check against that object.
 * Subclasses supply the class name and may fill the sets or override the instance hooks.
 */
package ru.cyvitec.mobilewallet.se.api.validator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

import ru.cyvitec.mobilewallet.se.api.InstanceParam;
import ru.cyvitec.mobilewallet.se.api.utils.Logger;
import ru.cyvitec.mobilewallet.se.api.validator.methods.MethodValidator;

/**
 * Class validator
 */
public abstract class ClassValidator {

    /**
     * Each set is created on its first request, and the same object is returned after that, so
     * subclasses add entries to it directly.
     */
    private Set<MethodValidator> mInstanceValidators;

    private Set<MethodValidator> mStateValidators;

    private Set<MethodValidator> mContactValidators;

    private Set<MethodValidator> mContactlessValidators;

    private Class<?> mClassInstance;

    protected Object mInstance;

    private static final String CLASS_TAG = "ClassValidator";

    public ClassValidator() {
    }

    public Set<MethodValidator> getInstanceMethods() throws ClassNotFoundException {
        if (mInstanceValidators == null) {
            mInstanceValidators = new HashSet<>();
        }

        return mInstanceValidators;
    }

    public Set<MethodValidator> getStateMethods() throws ClassNotFoundException {
        if (mStateValidators == null) {
            mStateValidators = new HashSet<>();
        }

        return mStateValidators;
    }

    public Set<MethodValidator> getContactMethods() throws ClassNotFoundException {
        if (mContactValidators == null) {
            mContactValidators = new HashSet<>();
        }

        return mContactValidators;
    }

    public Set<MethodValidator> getContactlessMethods() throws ClassNotFoundException {
        if (mContactlessValidators == null) {
            mContactlessValidators = new HashSet<>();
        }

        return mContactlessValidators;
    }

    abstract public String getClassName();

    public void setClassInstance(Class<?> cls) {
        mClassInstance = cls;
    }

    public Class<?> getClassInstance() {
        return mClassInstance;
    }

    public boolean validate() {
        boolean result = true;
        try {
            // Class.forName uses this class's loader and either returns a Class or throws, so the
            // stored value comes from the latest successful lookup.
            mClassInstance = Class.forName(getClassName());
        } catch (ClassNotFoundException e) {
            Logger.e(CLASS_TAG, "class not found: " + getClassName());
            result = false;
            return result;
        }

        if (mClassInstance == null) {
            Logger.e(CLASS_TAG, "class is null: " + getClassName());
            result = false;
        }

        return result;
    }

    public InstanceParam[] getRequiredParams() {
        // no required params by default
        return new InstanceParam[0];
    }

    public boolean isRequiredInstanceValidation() {
        return false;
    }

    /**
     * getClassInstance must be non-null here, meaning validate() or setClassInstance has run or a
     * subclass overrides it. Returns null while no instance exists and throws ClassCastException
     * if the instance is not of that class.
     */
    public Object getInstance() {
        return getClassInstance().cast(mInstance);
    }

    public boolean validateInstance() {
        return true;
    }

    /**
     * Builds matching arrays of types and values from the params, so every param must already
     * carry its Class and value.
     */
    public void createInstance(InstanceParam[] params, ClassLoader loader)
            throws Exception {
        Class<?>[] parameterTypes = new Class[params.length];
        Object[] objs = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            parameterTypes[i] = params[i].getClassInstance();
            objs[i] = params[i].getValue();
        }
        // An interface cannot be constructed, so it gets a dynamic proxy in which every call
        // returns null.
        if (mClassInstance.isInterface()) {
            mInstance = Proxy.newProxyInstance(loader,
                    new Class<?>[] {mClassInstance},
                    new InvocationHandler() {
                        public Object invoke(Object proxy, Method method,
                                             Object[] args) throws Throwable {
                            return null;
                        }
                    });
        } else {
            // getConstructor finds only a public constructor whose parameter types match exactly;
            // for example, params [Context] look for a public constructor that takes a Context. A
            // missing or throwing constructor raises an exception to the caller.
            Constructor<?> constructor = mClassInstance.getConstructor(parameterTypes);
            mInstance = constructor.newInstance(objs);
        }
    }

    /**
     * Runs the same four groups as ApiValidator.checkMethods, in the same order, passing each
     * check the current instance; the first false result or any exception ends with false.
     */
    public boolean validateMethodsInvoke() {
        try {
            for (MethodValidator methodValidator : getInstanceMethods()) {
                if (!methodValidator.validateInvoke(getInstance())) {
                    Logger.e(CLASS_TAG, "validate methods invoke for class: " + methodValidator.getName());
                    return false;
                }
            }

            for (MethodValidator methodValidator : getStateMethods()) {
                if (!methodValidator.validateInvoke(getInstance())) {
                    Logger.e(CLASS_TAG, "validate methods invoke for class: " + methodValidator.getName());
                    return false;
                }
            }

            for (MethodValidator methodValidator : getContactMethods()) {
                if (!methodValidator.validateInvoke(getInstance())) {
                    Logger.e(CLASS_TAG, "validate methods invoke for class: " + methodValidator.getName());
                    return false;
                }
            }

            for (MethodValidator methodValidator : getContactlessMethods()) {
                if (!methodValidator.validateInvoke(getInstance())) {
                    Logger.e(CLASS_TAG, "validate methods invoke for class: " + methodValidator.getName());
                    return false;
                }
            }

        } catch (Exception e) {
            Logger.e(CLASS_TAG, "validate methods invoke for class: " + getClassName() + " failed cause of excetion: " + e.toString());
            return false;
        }
        return true;
    }
}
