/*
 * Asks the wallet backend to recover a service instance on the same device, and turns the server's
 * answer into a content response code. The constructor serializes the service reference into a
 * JSON request body with Gson and seeds mCode with a client status code, so getResponseCode
 * reports RECOVER_SERVICE_INSTANCE until a response is checked. execute runs the inherited execute
 * first, resolves the endpoint into POST_URL and sends the request. When a response arrives, it is
 * classified first by type and then by code: accepted codes replace mCode, and anything else fails
 * with IOException.
 */
package com.ixnebex.mobilewallet.service.events.restoration;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.events.securesession.mcbp.BaseAgentRegistrationEvent;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.io.IOException;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationInfoContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.client.VerifiableClientResponse;
import ru.telvilor.innovation.tsm.backend.api.model.service.issue.ServiceReinstallRequest;

public class RecoverServiceInstanceEvent extends BaseAgentRegistrationEvent
{
    /**
     * Relative path that execute resolves through getUrl and stores in POST_URL before sendRequest
     * is called.
     */
    private static final String PUT_URL = "/wallet-admin/api/wallet/serviceInstanceRecovery/recoverOnSameDeviceSync";

    public RecoverServiceInstanceEvent(String serviceReference, String packageName)
    {
        super(packageName);
        mCode = ClientStatusCode.RECOVER_SERVICE_INSTANCE;
        ServiceReinstallRequest serviceReinstallRequest = new ServiceReinstallRequest();
        serviceReinstallRequest.setServiceReference(serviceReference);
        // The body is the JSON text of the request, turned into bytes with the platform default
        // charset by getBytes().
        setData(GsonInstance.getGson().toJson(serviceReinstallRequest).getBytes());
    }

    public ContentResponseCode getResponseCode()
    {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception
    {
        // The inherited execute runs before the endpoint is set and the request is sent.
        super.execute();
        POST_URL = getUrl(PUT_URL);
        ServerResponse response = sendRequest();
        // A null response skips checking, so mCode keeps its initial status code and null goes
        // back to the caller.
        if(response != null)
        {
            checkResponse(response);
        }
        return response;
    }

    private void checkResponse(ServerResponse response) throws IOException
    {
        // The response type picks the code family: APPLICATION_INFO codes are read as
        // ApplicationInfoContentResponseCode and SERVICE codes as ServiceResponseCode. Any other
        // type throws IOException out of execute.
        TSMContentResponseType type = TSMContentResponseType.find(response.getResponseType());
        switch (type)
        {
            case APPLICATION_INFO:
                checkServiceInfo(ApplicationInfoContentResponseCode.find(response.getResponseCode()));
                break;
            case SERVICE:
                checkService(ServiceResponseCode.find(response.getResponseCode()));
                break;
            default:
                throw new IOException("unknown answer type: " + type);
        }
    }

    private void checkServiceInfo(ApplicationInfoContentResponseCode code) throws IOException
    {
        switch (code)
        {
            // OFFLINE_META_INFO is the only code accepted from the application-info family.
            case OFFLINE_META_INFO: mCode = code; break;
            default:
                throw new IOException("unknown service answer code: " + code);
        }
    }

    private synchronized void checkService(ServiceResponseCode code) throws IOException
    {
        switch (code)
        {
            // These three service codes are stored as the result. For example, a SERVICE response
            // carrying SERVICE_TEMPORARY_UNAVAILABLE leaves getResponseCode returning that code.
            case SERVICE_TEMPORARY_UNAVAILABLE:
            case SERVICE_PERMANENTLY_UNAVAILABLE:
            case UNKNOWN_PAYMENT_SERVICE:
                mCode = code;
                break;
            default:
                throw new IOException("unknown service answer code: " + code);
        }
    }

    @Override
    public ServiceResultId getResultCode()
    {
        // Fixed result id for this event, the same whatever mCode ends up holding.
        return ServiceResultId.RECOVER_SERVICE_INSTANCE;
    }

    @Override
    protected Class<? extends BinaryProtocolMessage> getResponseClass()
    {
        return VerifiableClientResponse.class;
    }
}
