/*
 * Lists the methods expected on the class named by CLASS_NAME: open and close take no arguments
 * and return void, and transceive maps a byte array to a byte array. The entries are added only
 * when the set from the base class is empty.
 */
package ru.cyvitec.mobilewallet.se.api.validator.extras;

import java.util.Set;

import ru.cyvitec.mobilewallet.se.api.validator.ClassValidator;
import ru.cyvitec.mobilewallet.se.api.validator.methods.MethodValidator;

public class NfcExecutionEnvironmentValidator extends ClassValidator {

    public static final String CLASS_NAME = "com.android.nfc_extras.NfcExecutionEnvironment";

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @Override
    public Set<MethodValidator> getContactMethods() throws ClassNotFoundException {
        Set<MethodValidator> validator = super.getInstanceMethods();
        if (validator.isEmpty()) {
            validator.add(new MethodValidator(
                    "close", new Class<?>[] {}, void.class.getName()));
            validator.add(new MethodValidator(
                    "open", new Class<?>[] {}, void.class.getName()));
            validator.add(new MethodValidator(
                    "transceive", new Class<?>[] { byte[].class }, byte[].class.getName()));
        }
        return validator;
    }

}
