/*
 * Assembles the validators checked under the "nxp" id: the common adapter, the com.nxp.nfc adapter
 * and its secure element. The constructor always passes false to the base class, whereas
 * NxpApiValidator takes that flag from its caller.
 */
package ru.cyvitec.mobilewallet.se.api.validator.nxp.lollipop;

import ru.cyvitec.mobilewallet.se.api.validator.ApiValidator;
import ru.cyvitec.mobilewallet.se.api.validator.BaseNfcAdapterValidator;
import ru.cyvitec.mobilewallet.se.api.validator.ClassValidator;

public class LollipopNxpApiValidator extends ApiValidator {

    public static final String SEAPI_NXP_ID = "nxp";

    private ClassValidator[] mValidators = new ClassValidator[] {
            new BaseNfcAdapterValidator(),
            new NxpNfcAdapterAdapterValidator(),
            new LollipopNfcSecureElementValidator(),
    };

    public LollipopNxpApiValidator() {
        super(false);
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
