/*
 * Names android.nfc.NfcAdapter as the class to load. It adds the expected methods to the
 * inherited, lazily created sets when they are asked for and found empty.
 */
package ru.cyvitec.mobilewallet.se.api.validator;

import android.content.Context;

import java.util.Set;

import ru.cyvitec.mobilewallet.se.api.validator.methods.MethodValidator;

public class BaseNfcAdapterValidator extends ClassValidator {

    public static final String CLASS_NAME = "android.nfc.NfcAdapter";

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @Override
    public Set<MethodValidator> getInstanceMethods() throws ClassNotFoundException {
        Set<MethodValidator> validator = super.getInstanceMethods();
        // The inherited set is returned live and kept between calls, so the empty check makes sure
        // repeated calls add the entry only once.
        if (validator.isEmpty()) {
            // NfcAdapter.getDefaultAdapter(Context) is the public static way to get the adapter,
            // and it returns an NfcAdapter.
            MethodValidator methodValidator = new MethodValidator("getDefaultAdapter", new Class[]{Context.class}, "android.nfc.NfcAdapter");
            validator.add(methodValidator);
        }

        return validator;
    }

    @Override
    public Set<MethodValidator> getStateMethods() throws ClassNotFoundException {
        Set<MethodValidator> validator = super.getInstanceMethods();
        if (validator.isEmpty()) {
            validator.add(new MethodValidator("enable", new Class[]{boolean.class}, boolean.class.getName()));
            validator.add(new MethodValidator("disable", new Class[]{boolean.class}, boolean.class.getName()));
            validator.add(new MethodValidator("isEnabled", new Class[]{}, boolean.class.getName()));
        }

        return validator;
    }
}
