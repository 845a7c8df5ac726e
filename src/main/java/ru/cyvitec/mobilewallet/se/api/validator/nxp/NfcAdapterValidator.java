/*
 * Extends the common NFC adapter validator with the methods expected for the contact and
 * contactless paths. The contact methods create a secure-element connection and deselect it. The
 * contactless methods toggle, read and select the default secure element. Each override starts
 * from a set supplied by the base class and fills it only when that set is empty, so any entries
 * the base class already supplies are returned unchanged.
 */
package ru.cyvitec.mobilewallet.se.api.validator.nxp;

import java.util.Set;

import ru.cyvitec.mobilewallet.se.api.validator.BaseNfcAdapterValidator;
import ru.cyvitec.mobilewallet.se.api.validator.methods.MethodValidator;

public class NfcAdapterValidator extends BaseNfcAdapterValidator {

    @Override
    public Set<MethodValidator> getContactMethods() throws ClassNotFoundException {
        Set<MethodValidator> validator = super.getInstanceMethods();
        if (validator.isEmpty()) {
            // The return type is given as a class-name string, so android.nfc.NfcSecureElement
            // need not be loaded for this entry to be built.
            validator.add(new MethodValidator(
                    "createNfcSecureElementConnection", new Class<?>[] {},
                    "android.nfc.NfcSecureElement"));
            validator.add(new MethodValidator(
                    "deSelectedSecureElement", new Class<?>[] {}, void.class.getName()));
        }
        return validator;
    }

    @Override
    public Set<MethodValidator> getContactlessMethods() throws ClassNotFoundException {
        Set<MethodValidator> validator = super.getInstanceMethods();
        if (validator.isEmpty()) {
            validator.add(new MethodValidator(
                    "setDefaultSecureElementState", new Class<?>[] { boolean.class },
                    void.class.getName()));
            validator.add(new MethodValidator(
                    "getDefaultSelectedSecureElement", new Class<?>[] {},
                    String.class.getName()));
            validator.add(new MethodValidator(
                    "selectDefaultSecureElement", new Class<?>[] { String.class },
                    void.class.getName()));
        }
        return validator;
    }

}
