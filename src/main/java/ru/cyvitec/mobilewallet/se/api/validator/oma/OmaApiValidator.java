/*
 * Groups the validators for the OMA secure element API under the id "oma", passing the common-API
 * flag straight to the base class.
 */
package ru.cyvitec.mobilewallet.se.api.validator.oma;

import ru.cyvitec.mobilewallet.se.api.validator.ApiValidator;
import ru.cyvitec.mobilewallet.se.api.validator.BaseNfcAdapterValidator;
import ru.cyvitec.mobilewallet.se.api.validator.ClassValidator;

public class OmaApiValidator extends ApiValidator {

    public static final String SEAPI_OMA_ID ="oma";
    private ClassValidator[] mValidators;

    public OmaApiValidator(boolean isCommonApi) {
        super(isCommonApi);
        // The array is built once per instance, and getValidators hands back this same array on
        // every call, so any change made to it is seen by later callers.
        mValidators = new ClassValidator[] {
            new BaseNfcAdapterValidator()
            ,new ReaderValidator()
            ,new SEServiceValidator()
            ,new CallBackValidator()
            ,new ChannelValidator()
            ,new SessionValidator()
        };
    }

    @Override
    protected ClassValidator[] getValidators() {
        return mValidators;
    }

    @Override
    public String getInstanceName() {
        return SEAPI_OMA_ID;
    }
}
