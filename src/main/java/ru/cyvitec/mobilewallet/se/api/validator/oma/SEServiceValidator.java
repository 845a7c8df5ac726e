/*
 * Describes the OMA SEService class for the validator framework in three stages: a constructor
 * taking a Context and a callback, a state check on isConnected, and a contact check on
 * getReaders. The state and contact entries carry nested validation rules built through
 * ValidationRulesFactory, each factory call wrapping the rule made before it. Instance validation
 * is always requested, and the required parameters follow the constructor's parameter types in
 * order.
 */
package ru.cyvitec.mobilewallet.se.api.validator.oma;

import android.content.Context;

import java.util.Set;

import ru.cyvitec.mobilewallet.se.api.InstanceParam;
import ru.cyvitec.mobilewallet.se.api.rules.ValidationRule;
import ru.cyvitec.mobilewallet.se.api.rules.ValidationRulesFactory;
import ru.cyvitec.mobilewallet.se.api.utils.Logger;
import ru.cyvitec.mobilewallet.se.api.validator.ClassValidator;
import ru.cyvitec.mobilewallet.se.api.validator.ContextValidator;
import ru.cyvitec.mobilewallet.se.api.validator.methods.ConstructorValidator;
import ru.cyvitec.mobilewallet.se.api.validator.methods.MethodValidator;

public class SEServiceValidator extends ClassValidator {

    public static final String CLASS_NAME = "org.simalliance.openmobileapi.SEService";

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @Override
    public Set<MethodValidator> getStateMethods() throws ClassNotFoundException {
        // The entry is built only when the inherited set is empty; otherwise that set is returned
        // as is.
        Set<MethodValidator> validators = super.getStateMethods();
        if (validators.isEmpty()) {
            MethodValidator methodValidator = new MethodValidator(
                    "isConnected"
                    ,new Class<?>[] {}
                    ,boolean.class.getName()
            );
            // The chain is built innermost first: a value rule expecting true, wrapped by a rule
            // that calls isConnected with no arguments, wrapped in turn by the wait-for-success
            // rule given 500 and 10000 as long values.
            ValidationRule rule = ValidationRulesFactory.createValueValidationRule(true);
            rule = ValidationRulesFactory.createMethodValidationRule(rule, "isConnected", new InstanceParam[]{});
            rule = ValidationRulesFactory.createWaitForSuccessValidationRule(rule, 500L, 10000L);
            methodValidator.setValidationRule(rule);
            validators.add(methodValidator);
        }
        return validators;
    }

    @Override
    public Set<MethodValidator> getInstanceMethods() throws ClassNotFoundException {
        Set<MethodValidator> validator = super.getInstanceMethods();
        if (validator.isEmpty()) {
            // Class.forName throws ClassNotFoundException if the callback class can't be loaded,
            // and that exception propagates out of this method.
            validator.add(
                new ConstructorValidator(
                    "SEService"
                    ,new Class[]{
                            Context.class
                            ,Class.forName("org.simalliance.openmobileapi.SEService$CallBack")
                    }
                    ,void.class.getName()
                )
            );
        }
        return validator;
    }

    @Override
    public Set<MethodValidator> getContactMethods() throws ClassNotFoundException {
        Set<MethodValidator> validators = super.getContactMethods();
        if (validators.isEmpty()) {
            // The return type name comes from loading the Reader array class, which gives
            // "[Lorg.simalliance.openmobileapi.Reader;"; the load fails with
            // ClassNotFoundException when Reader isn't present.
            MethodValidator methodValidator = new MethodValidator(
                    "getReaders"
                    ,new Class[] {}
                    ,Class.forName("[Lorg.simalliance.openmobileapi.Reader;")
                    .getName()
            );
            // Read from the outside in, the rule calls getReaders, picks the array element
            // selected by 1, calls getName on that element and checks the result with a string
            // rule built from "ese".
            ValidationRule rule = ValidationRulesFactory.createStringValidationRule("ese");
            rule = ValidationRulesFactory.createMethodValidationRule(rule, "getName", new InstanceParam[]{});
            rule = ValidationRulesFactory.createArrayElementValidationRule(rule, 1);
            rule = ValidationRulesFactory.createMethodValidationRule(rule, "getReaders", new InstanceParam[]{});
            methodValidator.setValidationRule(rule);
            validators.add(methodValidator);
        }
        return validators;
    }

    @Override
    public boolean isRequiredInstanceValidation() {
        return true;
    }

    @Override
    public InstanceParam[] getRequiredParams() {
        // Listed in the same order as the constructor's parameter types, Context first and then
        // the callback; both entries carry a null instance and false.
        return new InstanceParam[] {
            new InstanceParam(
                    ContextValidator.CLASS_NAME,
                    null,
                    false
            )
            ,new InstanceParam(
                    "org.simalliance.openmobileapi.SEService$CallBack"
                    ,null
                    ,false
            )
        };
    }

    @Override
    public boolean validateInstance() {
        // mInstance must be set beforehand, or getClass() throws NullPointerException.
        Logger.e(CLASS_NAME, "instance validation called: " + mInstance.getClass().getName());
        return super.validateInstance();
    }

    @Override
    public boolean validateMethodsInvoke() {
        return super.validateMethodsInvoke();
    }
}
