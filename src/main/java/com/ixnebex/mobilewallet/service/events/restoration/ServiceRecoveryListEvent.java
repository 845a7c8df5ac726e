/*
 * Requests the list of recoverable service instances and records the server's answer code. Unlike
 * the other events, it extends Event directly, sends no body, and calls no inherited execute
 * before resolving the endpoint. mCode starts as SERVICE_RECOVERY_LIST and is replaced only when
 * the server answers with a SERVICE response carrying RECOVERY_MENU. Any other type or code throws
 * IOException.
 */
package com.ixnebex.mobilewallet.service.events.restoration;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import java.io.IOException;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;

public class ServiceRecoveryListEvent extends Event
{
    private static final String PUT_URL = "/wallet-admin/api/wallet/serviceInstanceRecovery/listSync";

    /**
     * Holds the client status code until an accepted response replaces it; callers read it through
     * getResponseCode.
     */
    private ContentResponseCode mCode;

    public ServiceRecoveryListEvent()
    {
        mCode = ClientStatusCode.SERVICE_RECOVERY_LIST;
    }


    public ContentResponseCode getResponseCode()
    {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception
    {
        POST_URL = getUrl(PUT_URL);
        ServerResponse response = sendRequest();
        // With a null response nothing is checked and mCode stays at its initial value.
        if(response != null)
        {
            checkResponseCode(response);
        }
        return response;
    }

    private void checkResponseCode(ServerResponse response) throws IOException
    {
        // SERVICE is the only response type handled here; every other type ends in IOException.
        TSMContentResponseType type = TSMContentResponseType.find(response.getResponseType());
        switch (type)
        {
            case SERVICE:
                checkServiceCode(ServiceResponseCode.find(response.getResponseCode()));
                break;
            default:
                throw new IOException("unexpected response type: " + type);
        }
    }

    private synchronized void checkServiceCode(ServiceResponseCode code) throws IOException
    {
        switch (code)
        {
            case RECOVERY_MENU:
                mCode = code;
                break;
            default:
                throw new IOException("unexpected service response code: " + code);
        }
    }

    @Override
    public ServiceResultId getResultCode()
    {
        // Fixed result id for this event, the same whatever mCode ends up holding.
        return ServiceResultId.SERVICE_RECOVERY_LIST;
    }
}
