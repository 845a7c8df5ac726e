/*
 * Declares the two method signatures the OMA Reader class must expose and returns them from the
 * inherited contact-method set.
 */
package ru.cyvitec.mobilewallet.se.api.validator.oma;

import java.util.Set;

import ru.cyvitec.mobilewallet.se.api.validator.ClassValidator;
import ru.cyvitec.mobilewallet.se.api.validator.methods.MethodValidator;

public class ReaderValidator extends ClassValidator {

    public static final String CLASS_NAME = "org.simalliance.openmobileapi.Reader";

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
            // The Session return type is given as a literal class name, so building this entry
            // doesn't load that class and can't throw ClassNotFoundException here.
            validator.add(
                    new MethodValidator(
                            "openSession"
                            ,new Class<?>[] {}
                            ,"org.simalliance.openmobileapi.Session"
                    )
            );
            validator.add(
                    new MethodValidator(
                            "getName"
                            ,new Class<?>[] {}
                            ,String.class.getName()
                    )
            );
        }
        return validator;
    }
}
