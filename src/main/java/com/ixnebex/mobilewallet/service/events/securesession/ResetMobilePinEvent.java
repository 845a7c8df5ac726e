/*
 * Requests a reset of the mobile PIN for a service reference, guarded by a code word, and maps the
 * server's reply to a content response code. The constructor puts the code word and the service
 * reference in a ChangeMobilePinSecuredRequest, serializes it to JSON as the body, and also passes
 * the reference as a parameter. execute runs the inherited execute, resolves the endpoint, sends
 * the request and checks any non-null response by type. PERSONAL_DATA SECRET_INVALID and COMMON OK
 * are stored as the result, HCE_WALLET MIGRATION_EXPECTED registers on CMS and records
 * UNKNOWN_ERROR, and every other type or code throws IOException.
 */
package com.ixnebex.mobilewallet.service.events.securesession;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.events.securesession.mcbp.BaseAgentRegistrationEvent;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.io.IOException;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.HCEWalletResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.PersonalDataContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.cloud.ChangeMobilePinSecuredRequest;

public class ResetMobilePinEvent extends BaseAgentRegistrationEvent
{
    private static final String PUT_URL = "/wallet-admin/api/wallet/mcbp/mobilepin/reset/request";

    /**
     * This class keeps its own mCode field, which getResponseCode reads. It starts as
     * RESET_MOBILE_PIN and changes only when a response is accepted.
     */
    private ContentResponseCode mCode;

    public ResetMobilePinEvent(String serviceReference, String codeWord)
    {
        super(WalletService.getInstance().getPackageName());
        mCode = ClientStatusCode.RESET_MOBILE_PIN;
        ChangeMobilePinSecuredRequest changeMobilePinSecuredRequest = new ChangeMobilePinSecuredRequest();
        changeMobilePinSecuredRequest.setCodeWord(codeWord);
        changeMobilePinSecuredRequest.setServiceReference(serviceReference);
        // The JSON text holds both the code word and the service reference, and is turned into
        // bytes with the platform default charset.
        setData(GsonInstance.getGson().toJson(changeMobilePinSecuredRequest).getBytes());
        addParam("serviceReference", serviceReference);
    }

    @Override
    public ServerResponse execute() throws Exception
    {
        super.execute();
        POST_URL = getUrl(PUT_URL);
        ServerResponse response = sendRequest();
        if(response != null)
        {
            // With a null response nothing is checked, so getResponseCode still returns
            // RESET_MOBILE_PIN.
            checkResponse(response);
        }
        return response;
    }

    private void checkResponse(ServerResponse response) throws IOException
    {
        // Three families are handled here. For example, a PERSONAL_DATA response is decoded with
        // PersonalDataContentResponseCode, while an unlisted type such as SERVICE throws
        // IOException.
        TSMContentResponseType type = TSMContentResponseType.find(response.getResponseType());
        switch (type)
        {
            case PERSONAL_DATA:
                checkPersonalData(PersonalDataContentResponseCode.find(response.getResponseCode()));
                break;
            case COMMON:
                checkCommon(CommonContentResponseCode.find(response.getResponseCode()));
                break;
            case HCE_WALLET:
                checkHce(HCEWalletResponseCode.find(response.getResponseCode()));
                break;
            default: throw new IOException("unknown answer type: " + type);
        }
    }

    private void checkHce(HCEWalletResponseCode code) throws IOException
    {
        switch (code)
        {
            case MIGRATION_EXPECTED:
                // Registration on CMS uses the wallet entity id from the base class. Afterwards
                // this attempt is still reported as UNKNOWN_ERROR rather than OK.
                WalletService.getInstance().registerOnCms(getWalletEntityId());
                mCode = CommonContentResponseCode.UNKNOWN_ERROR;
                break;
            default:
                throw new IOException("unknown hce response code: " + code);
        }
    }

    private synchronized void checkCommon(CommonContentResponseCode code) throws IOException
    {
        switch (code)
        {
            // OK is the only code accepted from the common family.
            case OK: mCode = code; break;
            default:
                throw new IOException("unknown common answer code: " + code);
        }
    }

    private void checkPersonalData(PersonalDataContentResponseCode code) throws IOException
    {
        switch (code)
        {
            // SECRET_INVALID is the only personal-data code accepted. It is stored as the result
            // rather than thrown, so the caller gets it back through getResponseCode instead of as
            // an exception.
            case SECRET_INVALID: mCode = code; break;
            default:
                throw new IOException("unknown common answer code: " + code);
        }
    }



    @Override
    public ServiceResultId getResultCode()
    {
        // Fixed result id for this event, the same whatever mCode ends up holding.
        return ServiceResultId.RESET_MOBILE_PIN_RESULT;
    }

    @Override
    public ContentResponseCode getResponseCode()
    {
        return mCode;
    }
}
