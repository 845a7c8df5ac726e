/*
 * Stores one wallet metadata entry on the server. The constructor turns the name and value into a
 * NameValueParam JSON body and passes the name as the WALLET_META_KEY parameter. execute resolves
 * the address and sends the request. A non-null reply must be of COMMON type with code OK, which
 * then becomes mCode; anything else throws IOException. A null reply skips checking, is returned
 * as it is, and leaves mCode at its client default.
 */
package com.ixnebex.mobilewallet.service.events.walletinfo;

import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.types.TSMContentResponseType;
import ru.telvilor.innovation.tsm.backend.api.model.NameValueParam;

/**
 * send wallet meta information({name,value}) pair to the server
 */
public class SendWalletMetaEvent extends Event {

    private static final String PUT_URL = "/wallet-admin/api/wallet/meta/set";
    /**
     * Reported by getResponseCode; it becomes OK only after a reply has been checked and found
     * successful.
     */
    private ContentResponseCode mCode = ClientStatusCode.SEND_META;

    /* send info; a null value is sent as an empty string */
    public SendWalletMetaEvent(String name, String value) {

        String sendValue = value == null ? "" : value;

        NameValueParam nameValueParam = new NameValueParam(name, sendValue);
        setData(GsonInstance.getGson().toJson(nameValueParam).getBytes());

        Map<String, String> params = new HashMap<String, String>();
        // Only the name goes into the parameters; the value is sent in the body alone.
        params.put("WALLET_META_KEY", name);
        setParams(params);

    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception {
        POST_URL = getUrl(PUT_URL);
        ServerResponse resp = sendRequest();
        if (resp != null) {
            checkResponse(resp);
        }
        return resp;
    }

    private void checkResponse(ServerResponse resp) throws IOException {

        TSMContentResponseType type = TSMContentResponseType.find(resp.getResponseType());

        switch (type) {

            case COMMON:

                CommonContentResponseCode commonCode =
                        CommonContentResponseCode.find(resp.getResponseCode());

                checkCommonCode(commonCode);

                break;

            default:
                // Only COMMON replies are understood here, so plastic-update replies and other
                // types are rejected.
                throw new IOException("unknown answer type: " + type);

        }

    }

    private void checkCommonCode(CommonContentResponseCode code) throws IOException {

        switch (code) {

            case OK:
                mCode = code;
                break;

            default:
                // Codes other than OK are not stored; they show up only in the exception message.
                throw new IOException("unknown common answer code: " + code);

        }

    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.WALLET_META_RESULT;
    }

}
