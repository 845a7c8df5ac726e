/*
 * Checks that a class has a public constructor with the given parameter types. It reuses the
 * MethodValidator fields but overrides validate, so no method lookup or return-type match takes
 * place.
 */
package ru.cyvitec.mobilewallet.se.api.validator.methods;

import ru.cyvitec.mobilewallet.se.api.utils.Logger;
import ru.cyvitec.mobilewallet.se.api.validator.ClassValidator;

public class ConstructorValidator extends MethodValidator {

    public ConstructorValidator(String methodName, Class<?>[] methodParams, String returnType) {
        super(methodName, methodParams, returnType);
    }

    @Override
    public boolean validate(ClassValidator classValidator) {
        boolean isValid = true;

        Class<?> clazz = classValidator.getClassInstance();
        if (clazz.isInterface()) {
            Logger.e(CLASS_TAG, "interface don't contain constructors: " + getName());
        } else {
            try {
                // getConstructor finds only public constructors, and the name and return type play
                // no part in the lookup.
                clazz.getConstructor(getParams());
            } catch (NoSuchMethodException exception) {
                Logger.e(CLASS_TAG, "constructor with expected signature not found:" + getName());
                return false;
            }
        }

        return isValid;
    }

}
