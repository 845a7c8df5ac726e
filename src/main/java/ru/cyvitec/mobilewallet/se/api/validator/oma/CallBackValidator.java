/*
 * Describes the OMA SEService$CallBack type for the validator framework: the callback method
 * signature it must expose and the single instance parameter it supplies. Instance validation is
 * always requested, and each instance check logs the object's runtime class before deferring to
 * the inherited check.
 */
package ru.cyvitec.mobilewallet.se.api.validator.oma;

import java.util.Set;

import ru.cyvitec.mobilewallet.se.api.InstanceParam;
import ru.cyvitec.mobilewallet.se.api.utils.Logger;
import ru.cyvitec.mobilewallet.se.api.validator.InterfaceValidator;
import ru.cyvitec.mobilewallet.se.api.validator.methods.MethodValidator;

public class CallBackValidator extends InterfaceValidator{


    public static final String CLASS_NAME = "org.simalliance.openmobileapi.SEService$CallBack";

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @Override
    public Set<MethodValidator> getInstanceMethods() throws ClassNotFoundException {
        // Entries are added only when the inherited set is empty; a set that already holds entries
        // is returned unchanged. Class.forName throws ClassNotFoundException when SEService can't
        // be loaded, and that exception propagates out of this method.
        Set<MethodValidator> validator = super.getInstanceMethods();
        if (validator.isEmpty()) {
            validator.add (
                    new MethodValidator(
                            "serviceConnected"
                            ,new Class[] {Class.forName("org.simalliance.openmobileapi.SEService") }
                            ,void.class.getName()
                    )
            );
        }
        return validator;
    }

    @Override
    public boolean isRequiredInstanceValidation() {
        return true;//force validation for callback
    }
    @Override
    public boolean validateInstance() {
        // mInstance must be set before this runs, or getClass() throws NullPointerException.
        Logger.e(CLASS_NAME, "instance validation called: " + mInstance.getClass().getName());
        return super.validateInstance();
    }

    @Override
    public InstanceParam[] getRequiredParams() {
        return new InstanceParam[] {
                new InstanceParam(
                        CLASS_NAME
                        , getClassInstance()
                        ,true
                )
        };
    }
}
