/*
 * Groups the adapter validator and the secure-element validator under the id "nxp". The base
 * ApiValidator receives the validators through getValidators and the isCommonApi flag through the
 * constructor.
 */
package ru.cyvitec.mobilewallet.se.api.validator.nxp;

import ru.cyvitec.mobilewallet.se.api.validator.ApiValidator;
import ru.cyvitec.mobilewallet.se.api.validator.ClassValidator;

public class NxpApiValidator extends ApiValidator  {

    public static final String SEAPI_NXP_ID = "nxp";

    /**
     * Built once per instance, and the same array is returned on every call to getValidators.
     */
    private ClassValidator[] mValidators = new ClassValidator[] {
            new NfcAdapterValidator(), new NfcSecureElementValidator(),
    };

    public NxpApiValidator(boolean isCommonApi) {
        super(isCommonApi);
    }

    @Override
    protected ClassValidator[] getValidators() {
        return mValidators;
    }

    @Override
    public String getInstanceName() {
        return SEAPI_NXP_ID;
    }

}
