/*
 * Supplies the validators of the embedded secure element API through getValidators and names
 * itself "extras" through getInstanceName. The flag is passed unchanged to ApiValidator.
 */
package ru.cyvitec.mobilewallet.se.api.validator.extras;

import ru.cyvitec.mobilewallet.se.api.validator.ApiValidator;
import ru.cyvitec.mobilewallet.se.api.validator.ClassValidator;

/**
 * Groups the validators of the com.android.nfc_extras API (the embedded secure element) under the
 * id "extras".
 */
public class ExtrasApiValidator extends ApiValidator {

    public static final String SEAPI_EXTRAS_ID = "extras";

    /**
     * Built once per instance, so every getValidators call returns these same two validator
     * objects.
     */
    private ClassValidator[] mValidators = new ClassValidator[] {
            new NfcAdapterExtrasValidator(), new NfcExecutionEnvironmentValidator(),
    };

    public ExtrasApiValidator(boolean isCommonApi) {
        super(isCommonApi);
    }

    @Override
    protected ClassValidator[] getValidators() {
        return mValidators;
    }

    @Override
    public String getInstanceName() {
        return SEAPI_EXTRAS_ID;
    }
}
