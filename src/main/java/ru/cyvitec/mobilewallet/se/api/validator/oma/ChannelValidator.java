/*
 * Declares the method signatures that the OMA Channel class must expose and returns them from the
 * inherited contact-method set.
 */
package ru.cyvitec.mobilewallet.se.api.validator.oma;

import java.util.Set;

import ru.cyvitec.mobilewallet.se.api.validator.ClassValidator;
import ru.cyvitec.mobilewallet.se.api.validator.methods.MethodValidator;

public class ChannelValidator extends ClassValidator {

    public static final String CLASS_NAME = "org.simalliance.openmobileapi.Channel";

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @Override
    public Set<MethodValidator> getContactMethods() throws ClassNotFoundException {
        Set<MethodValidator> validator = super.getContactMethods();
        // The three signatures are added only when the inherited set is empty, so a set that
        // already holds entries is returned unchanged.
        if (validator.isEmpty()) {
            validator.add(
                    new MethodValidator(
                            "close"
                            ,new Class<?>[] {}
                            ,void.class.getName()
                    )
            );
            // Return types are given as class name strings; byte[].class.getName() yields "[B",
            // the JVM name for a byte array, so that string is what the transmit entry carries.
            validator.add(
                    new MethodValidator(
                            "transmit"
                            ,new Class<?>[] {byte[].class}
                            ,byte[].class.getName()
                    )
            );
            validator.add(
                    new MethodValidator(
                            "getSelectResponse"
                            ,new Class<?>[] {}
                            ,byte[].class.getName()
                    )
            );
        }
        return validator;

    }
}
