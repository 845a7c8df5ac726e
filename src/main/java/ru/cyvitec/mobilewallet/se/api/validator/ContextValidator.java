/*
 * Wraps a given Context as an already-built instance with a fixed Context class, so other
 * validators' Context constructor parameters can be filled from it.
 */
package ru.cyvitec.mobilewallet.se.api.validator;

import android.content.Context;

public class ContextValidator extends ClassValidator {

    public static final String CLASS_NAME = Context.class.getName();

    public ContextValidator(Context context) {
        mInstance = context;
    }

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }

    @Override
    public Class<?> getClassInstance() {
        return Context.class;
    }

}
