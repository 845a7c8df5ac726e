/*
 * Describes the class named by CLASS_NAME so it can be checked by reflection. It expects an
 * instance getter that takes an android.nfc.NfcAdapter and returns that class. It also expects a
 * no-argument accessor that returns the execution-environment class. Each override takes the set
 * from the base class and adds its expected MethodValidator entries only when that set is empty.
 */
package ru.cyvitec.mobilewallet.se.api.validator.extras;

import java.util.Set;

import ru.cyvitec.mobilewallet.se.api.validator.ClassValidator;
import ru.cyvitec.mobilewallet.se.api.validator.methods.MethodValidator;

public class NfcAdapterExtrasValidator extends ClassValidator {

    public static final String CLASS_NAME = "com.android.nfc_extras.NfcAdapterExtras";

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @Override
    public Set<MethodValidator> getInstanceMethods() throws ClassNotFoundException {
        // Class.forName throws ClassNotFoundException when NfcAdapter cannot be loaded, and the
        // exception reaches the caller before anything is added.
        Set<MethodValidator> validator = super.getInstanceMethods();
        if (validator.isEmpty()) {
            MethodValidator methodValidator = new MethodValidator(
                    "get", new Class<?>[] { Class.forName("android.nfc.NfcAdapter") },
                    CLASS_NAME);
            validator.add(methodValidator);
        }
        return validator;
    }

    @Override
    public Set<MethodValidator> getContactMethods() throws ClassNotFoundException {
        Set<MethodValidator> validator = super.getInstanceMethods();
        if (validator.isEmpty()) {
            validator.add(new MethodValidator(
                    "getEmbeddedExecutionEnvironment", new Class<?>[] {},
                    "com.android.nfc_extras.NfcExecutionEnvironment"));
        }
        return validator;
    }

}
