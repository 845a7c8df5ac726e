/*
 * Checks that an Android API described by a subclass can be used, by running ClassValidator checks
 * in a fixed order. validate first loads every listed class, then checks each class's method
 * groups. Next it builds the instances some validators need, filling constructor arguments from
 * the other validators and from a wrapper around the given Context, and then invokes the declared
 * methods. Each stage stops at the first failure, logs it through Logger and makes validate return
 * false. Subclasses supply the list of validators and a name for the API.
 */
package ru.cyvitec.mobilewallet.se.api.validator;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ru.cyvitec.mobilewallet.se.api.InstanceParam;
import ru.cyvitec.mobilewallet.se.api.SeApiValidator;
import ru.cyvitec.mobilewallet.se.api.utils.Logger;
import ru.cyvitec.mobilewallet.se.api.validator.methods.MethodValidator;

public abstract class ApiValidator {

    /**
     * Available through isCommonApi; this class does not read it itself.
     */
    private final boolean mIsCommonApi;

    private static final String CLASS_TAG = "ApiValidator";

    public ApiValidator() {
        mIsCommonApi = false;
    }

    public ApiValidator(boolean isCommonApi) {
        mIsCommonApi = isCommonApi;
    }

    public boolean isCommonApi() {
        return mIsCommonApi;
    }

    public boolean validate(Context ctx) {
        // 1. check if all classes available
        if (checkClasses(ctx)) {
            // Validators are checked in the order getValidators returns them, and only after every
            // class has loaded; the first failure ends validation.
            for (ClassValidator validator : getValidators()) {
                // 2. check if all required methods available
                try {
                    if (!checkMethods(validator)) {
                        Logger.e(CLASS_TAG, "check methods failed for: " + validator.getClassName());
                        return false;
                    }
                } catch (ClassNotFoundException e) {
                    Logger.e(CLASS_TAG, "class not found: " + e.toString());
                    return false;
                }
            }

            // 3. check methods invoke
            return checkClassesInstances(ctx);
        } else {
            Logger.e(CLASS_TAG, "check classes failed");
        }

        return false;
    }

    private boolean checkClassesInstances(Context ctx) {
        // first collect all validators by class name
        Map<String, ClassValidator> vals = new HashMap<>();
        ContextValidator ctxValidator = new ContextValidator(ctx);
        vals.put(ctxValidator.getClassName(), ctxValidator);
        for (ClassValidator validator : getValidators()) {
            vals.put(validator.getClassName(), validator);
        }

        for (ClassValidator validator : getValidators()) {
            // Only validators that ask for it are built here; others stay without an instance
            // unless another validator's constructor needs them.
            if (validator.isRequiredInstanceValidation()) {
                ClassValidator validator1;
                try {
                    validator1 = createInstance(validator, vals, ctx.getClassLoader());
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                    Logger.e(CLASS_TAG, "instance creation failed for: " + validator.getClassName() + " cause:" + e.toString());
                    return false;
                }

                if (validator1 == null) {
                    Logger.e(CLASS_TAG, "instance creation failed validator is empty");
                    return false;
                }
            }
        }

        // All instances are created before any method is invoked, so each one a method check needs
        // already exists.
        return checkMethodsInvoke();
    }

    private boolean checkMethodsInvoke() {
        for (ClassValidator validator : getValidators()) {
            if (!validator.validateMethodsInvoke()) {
                Logger.e(CLASS_TAG, "invoke failed: " + validator.getClassName());
                return false;
            }
        }

        return true;
    }

    /**
     * Builds depth-first. For each parameter without a default, it finds the validator for that
     * parameter's class, first creates that validator's instance if it has none, then copies its
     * Class and instance into the parameter. Example: a Context parameter resolves to the
     * ContextValidator, whose instance is already set, so no recursion happens. Returns null when
     * a needed validator is missing or its own creation returned null; exceptions from
     * construction pass to the caller.
     */
    private ClassValidator createInstance(ClassValidator validator, Map<String, ClassValidator> vals, ClassLoader loader) throws Exception {
        InstanceParam[] params = validator.getRequiredParams();
        for (int i = 0; i < params.length; i++) {
            InstanceParam param = params[i];
            // no needed to create if there is default value
            if (!param.isHasDefault()) {
                ClassValidator validator1 = vals.get(param.getClassName());
                if (validator1 != null) {
                    // do not create if instance already created
                    if (validator1.getInstance() == null) {
                        validator1 = createInstance(validator1, vals, loader);
                    }
                    if (validator1 == null) {
                        Logger.e(CLASS_TAG, "create required instance failed: " + param.getClassName() + " for class: " + validator.getClassName());
                        return null;
                    }

                    param.setClassInstance(validator1.getClassInstance());
                    param.setValue(validator1.getInstance());
                } else {
                    Logger.e(CLASS_TAG, "required param not found: " + param.getClassName() + " for class: " + validator.getClassName());
                    return null;
                }
            }
        }

        validator.createInstance(params, loader);

        return validator;
    }


    /**
     * Checks the four method groups in the order instance, state, contact, contactless, and
     * returns false at the first method that fails, logging which one; an empty group passes.
     */
    protected boolean checkMethods(ClassValidator validator) throws ClassNotFoundException {
        for (MethodValidator methodValidator : validator.getInstanceMethods()) {
            if (!methodValidator.validate(validator)) {
                Logger.e(CLASS_TAG, "method validation failed: " + methodValidator.getName() + " for class: " + validator.getClassName());
                return false;
            }
        }

        for (MethodValidator methodValidator : validator.getStateMethods()) {
            if (!methodValidator.validate(validator)) {
                Logger.e(CLASS_TAG, "method validation failed: " + methodValidator.getName() + " for class: " + validator.getClassName());
                return false;
            }
        }

        for (MethodValidator methodValidator : validator.getContactMethods()) {
            if (!methodValidator.validate(validator)) {
                SeApiValidator.updateValidationResult(CLASS_TAG, "method validation failed: " + methodValidator.getName() + " for class: " + validator.getClassName());
                Logger.e(CLASS_TAG, "method validation failed: " + methodValidator.getName() + " for class: " + validator.getClassName());
                return false;
            }
        }

        for (MethodValidator methodValidator : validator.getContactlessMethods()) {
            if (!methodValidator.validate(validator)) {
                Logger.e(CLASS_TAG, "method validation failed: " + methodValidator.getName() + " for class: " + validator.getClassName());
                return false;
            }
        }

        return true;
    }


    /**
     * Calls each validator's validate(), which loads its class by name and keeps the Class object;
     * the loop stops at the first class that cannot be loaded. ctx is not read here.
     */
    private boolean checkClasses(Context ctx) {
        boolean result = true;
        for (ClassValidator validator : getValidators()) {
            if (!validator.validate()) {
                Logger.e(CLASS_TAG, "class validation failed: " + validator.getClassName());
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * The order of this array sets the order of every check stage.
     */
    protected abstract ClassValidator[] getValidators();

    public abstract String getInstanceName();
}
