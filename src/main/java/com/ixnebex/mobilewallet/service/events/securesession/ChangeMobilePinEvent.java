/*
 * Requests a mobile PIN change for one service reference and maps the server's reply to a content
 * response code. The constructor sends the raw service reference bytes as the body, adds the same
 * value as a request parameter, and seeds the inherited mCode with CHANGE_MOBILE_PIN. execute runs
 * the inherited execute, resolves the endpoint, sends the request and checks any non-null
 * response. COMMON OK is stored as the result, while HCE_WALLET MIGRATION_EXPECTED triggers a CMS
 * registration and records UNKNOWN_ERROR; any other type or code throws IOException.
 */
package com.ixnebex.mobilewallet.service.events.securesession;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.events.securesession.mcbp.BaseAgentRegistrationEvent;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import java.io.IOException;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.HCEWalletResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

public class ChangeMobilePinEvent extends BaseAgentRegistrationEvent
{
    private static final String PUT_URL = "/wallet-admin/cms/api/mcbp/api/1/0/requestMobilePinChange";

    public ChangeMobilePinEvent(String serviceReference)
    {
        super(WalletService.getInstance().getPackageName());
        mCode = ClientStatusCode.CHANGE_MOBILE_PIN;
        // The body is the plain reference string rather than JSON, and the same value also goes in
        // as the serviceReference parameter.
        setData(serviceReference.getBytes());
        addParam("serviceReference", serviceReference);
    }

    @Override
    public ServerResponse execute() throws Exception
    {
        super.execute();
        POST_URL = getUrl(PUT_URL);
        ServerResponse response = sendRequest();
        // A null response skips checking, leaving mCode at CHANGE_MOBILE_PIN.
        if(response != null)
        {
            checkResponse(response);
        }
        return response;
    }

    private void checkResponse(ServerResponse response) throws IOException
    {
        TSMContentResponseType type = TSMContentResponseType.find(response.getResponseType());
        switch (type)
        {
            case COMMON:
                checkCommon(CommonContentResponseCode.find(response.getResponseCode()));
                break;
            case HCE_WALLET:
                checkHce(HCEWalletResponseCode.find(response.getResponseCode()));
                break;
            default:
                throw new IOException("unknown answer type: " + type);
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

    @Override
    public ServiceResultId getResultCode()
    {
        return ServiceResultId.CHANGE_MOBILE_PIN_RESULT;
    }

    @Override
    public ContentResponseCode getResponseCode()
    {
        return mCode;
    }
}
