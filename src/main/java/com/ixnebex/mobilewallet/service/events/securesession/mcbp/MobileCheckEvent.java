/*
 * Asks the server for a mobile check by posting an empty body, but only when GCM is enabled in the
 * config and a GCM token is stored. Otherwise nothing is sent and a locally built response
 * carrying UNKNOWN_ERROR is returned.
 */
package com.ixnebex.mobilewallet.service.events.securesession.mcbp;

import com.ixnebex.config.MWConfig;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

public class MobileCheckEvent extends Event {

    private ContentResponseCode mCode;
    private static final String PUT_URL = "/wallet-admin/cms/api/mcbp/api/1/0/requestMobileCheck";

    public MobileCheckEvent() {
        mCode = ClientStatusCode.MOBILE_CHECK;
        // needs to send empty request
        setData("".getBytes());
    }

    @Override
    public ServerResponse execute() throws Exception {
        WalletService.getInstance();
        ServerResponse response;
        if (!MWConfig.getInstance().isNoGcm()) {
            if (WalletService.getServiceState().getGcmToken() != null) {
                // we have a gcm id and can process the request
                POST_URL = getUrl(PUT_URL);
                response = sendRequest();
            } else {
                // no gcm token
                mCode = CommonContentResponseCode.UNKNOWN_ERROR;
                response = new ServerResponse(new ClientResponse(mCode));
            }
        } else {
            // gcm is disabled in config
            mCode = CommonContentResponseCode.UNKNOWN_ERROR;
            response = new ServerResponse(new ClientResponse(mCode));
        }

        return response;
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServiceResultId getResultCode() {
        // The same result id is returned whichever path execute took, so callers must check the
        // response code to tell success from failure.
        return ServiceResultId.MOBILE_CHECK_RESULT;
    }
}
