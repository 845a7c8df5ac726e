/*
 * Declares the three method signatures the OMA Session class must expose and returns them from the
 * inherited contact-method set.
 */
package ru.cyvitec.mobilewallet.se.api.validator.oma;

import java.util.Set;

import ru.cyvitec.mobilewallet.se.api.validator.ClassValidator;
import ru.cyvitec.mobilewallet.se.api.validator.methods.MethodValidator;

public class SessionValidator extends ClassValidator {

    public static final String CLASS_NAME = "org.simalliance.openmobileapi.Session";

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @Override
    public Set<MethodValidator> getContactMethods() throws ClassNotFoundException {
        Set<MethodValidator> validator = super.getContactMethods();
        // Signatures are added only when the inherited set is empty; a set that already holds
        // entries is returned unchanged.
        if (validator.isEmpty()) {
            // getATR takes no arguments, and its byte[] return type is matched by the JVM name
            // "[B".
            validator.add(
                    new MethodValidator(
                            "getATR"
                            ,new Class<?>[] {}
                            ,byte[].class.getName()
                    )
            );
            // Both channel-opening entries take one byte[] argument and name Channel by a literal
            // string, so the Channel class isn't loaded while they are built.
            validator.add(
                    new MethodValidator(
                            "openBasicChannel"
                            ,new Class<?>[] {byte[].class}
                            ,"org.simalliance.openmobileapi.Channel"
                    )
            );
            validator.add(
                    new MethodValidator(
                            "openLogicalChannel"
                            ,new Class<?>[] {byte[].class}
                            ,"org.simalliance.openmobileapi.Channel"
                    )
            );
        }
        return validator;
    }
}
