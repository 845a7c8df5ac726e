/*
 * Names android.nfc.cardemulation.OffHostApduService for loading and adds no method checks, so the
 * inherited sets stay empty.
 */
package ru.cyvitec.mobilewallet.se.api.validator;

public class OffHostApduServiceValidator extends ClassValidator {

    public static final String CLASS_NAME = "android.nfc.cardemulation.OffHostApduService";

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }
}
