/*
 * Lists the same open, exchange and close methods as NfcSecureElementValidator, but for the class
 * in the com.nxp.nfc package. openSecureElementConnection takes a String and returns an int,
 * exchangeAPDU takes an int and a byte array and returns a byte array, and
 * closeSecureElementConnection takes an int and returns void. The entries are added only when the
 * base class's contact set is empty.
 */
package ru.cyvitec.mobilewallet.se.api.validator.nxp.lollipop;

import java.util.Set;

import ru.cyvitec.mobilewallet.se.api.validator.ClassValidator;
import ru.cyvitec.mobilewallet.se.api.validator.methods.MethodValidator;

public class LollipopNfcSecureElementValidator extends ClassValidator {

    public static final String CLASS_NAME = "com.nxp.nfc.NfcSecureElement";

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @Override
    public Set<MethodValidator> getContactMethods() throws ClassNotFoundException {
        Set<MethodValidator> validator = super.getContactMethods();
        if (validator.isEmpty()) {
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
