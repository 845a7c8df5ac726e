/*
 * Describes the adapter class named by CLASS_NAME so it can be checked by reflection. It expects a
 * getter that takes an android.nfc.NfcAdapter and returns this class. Its contact methods create
 * and deselect a secure-element connection. Its contactless methods handle routing and default
 * secure-element selection, and each of these takes a String. Each override fills the set from the
 * base class only when that set is empty.
 */
package ru.cyvitec.mobilewallet.se.api.validator.nxp.lollipop;

import java.util.Set;

import ru.cyvitec.mobilewallet.se.api.validator.ClassValidator;
import ru.cyvitec.mobilewallet.se.api.validator.methods.MethodValidator;

public class NxpNfcAdapterAdapterValidator extends ClassValidator {

    public static final String CLASS_NAME = "com.nxp.nfc.NxpNfcAdapter";

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @Override
    public Set<MethodValidator> getInstanceMethods() throws ClassNotFoundException {
        Set<MethodValidator> validator = super.getInstanceMethods();
        if (validator.isEmpty()) {
            MethodValidator methodValidator = new MethodValidator(
                    "getNxpNfcAdapter", new Class<?>[] { Class.forName("android.nfc.NfcAdapter") },
                    CLASS_NAME);
            validator.add(methodValidator);
        }
        return validator;
    }

    @Override
    public Set<MethodValidator> getContactMethods() throws ClassNotFoundException {
        Set<MethodValidator> validator = super.getContactMethods();
        if (validator.isEmpty()) {
            // The return type names com.nxp.nfc.NfcSecureElement, which is the class that
            // LollipopNfcSecureElementValidator checks.
            validator.add(new MethodValidator(
                    "createNfcSecureElementConnection", new Class<?>[] {},
                    "com.nxp.nfc.NfcSecureElement"));
            validator.add(new MethodValidator(
                    "deSelectedSecureElement", new Class<?>[] { String.class }, void.class.getName()));
        }
        return validator;
    }

    @Override
    public Set<MethodValidator> getContactlessMethods() throws ClassNotFoundException {
        Set<MethodValidator> validator = super.getContactlessMethods();
        if (validator.isEmpty()) {
            validator.add(new MethodValidator(
                    "changeDefaultRoute", new Class<?>[] { String.class }, void.class.getName()));
            validator.add(new MethodValidator(
                    "getDefaultSelectedSecureElement", new Class<?>[] { String.class },
                    String.class.getName()));
            // Parameter order is part of the match, so getMethod needs exactly (String, String)
            // here.
            validator.add(new MethodValidator(
                    "selectDefaultSecureElement", new Class<?>[] { String.class, String.class },
                    void.class.getName()));
        }
        return validator;
    }

}
