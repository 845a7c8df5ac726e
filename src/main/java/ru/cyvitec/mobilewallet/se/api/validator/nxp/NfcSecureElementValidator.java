/*
 * Lists the secure-element operations expected on the class named by CLASS_NAME. Opening takes a
 * String and returns an int, exchangeAPDU takes an int and a byte array and returns a byte array,
 * and closing takes an int. The entries are added only when the base class's contact set is empty.
 */
package ru.cyvitec.mobilewallet.se.api.validator.nxp;

import java.util.Set;

import ru.cyvitec.mobilewallet.se.api.validator.ClassValidator;
import ru.cyvitec.mobilewallet.se.api.validator.methods.MethodValidator;

public class NfcSecureElementValidator extends ClassValidator {

    public static final String CLASS_NAME = "android.nfc.NfcSecureElement";

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @Override
    public Set<MethodValidator> getContactMethods() throws ClassNotFoundException {
        Set<MethodValidator> validator = super.getContactMethods();
        if (validator.isEmpty()) {
            // int.class.getName() is "int", which matches the name of the reflected primitive
            // return type.
            validator.add(new MethodValidator("openSecureElementConnection", new Class<?>[] {
                    String.class
            }, int.class.getName()));
            validator.add(new MethodValidator("exchangeAPDU", new Class<?>[] {
                    int.class, byte[].class
            }, byte[].class.getName()));
            validator.add(new MethodValidator("closeSecureElementConnection", new Class<?>[] {
                    int.class
            }, void.class.getName()));
        }
        return validator;
    }

}
