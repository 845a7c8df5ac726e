package ru.cyvitec.mobilewallet.se.api.validator;

import ru.cyvitec.mobilewallet.se.api.utils.Logger;

/**
 * Validator of an interface rather than a class: the named type must also be an interface.
 * createInstance then makes a dynamic proxy for it instead of calling a constructor.
 */
public abstract class InterfaceValidator extends ClassValidator {

    private static final String CLASS_TAG = "InterfaceValidator";

    @Override
    public boolean validate() {
        if (!super.validate()) {
            return false;
        }
        if (!getClassInstance().isInterface()) {
            Logger.e(CLASS_TAG, "not an interface: " + getClassName());
            return false;
        }
        return true;
    }
}
