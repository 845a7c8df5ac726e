/*
 * Asks the server to generate CPLC and keyset values for the device. execute posts an empty body
 * to /nxp/generate. sendRequest adds an imei header when an IMEI is known and always adds a
 * wallet-id header. A non-accepted HTTP status becomes an IOException. A body of the form
 * "cplc;keyset" is split into two params of an OK ClientResponse.
 */
package com.ixnebex.mobilewallet.service.events;

import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.connectivity.Header;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleAuthorizeHttpConnection;
import com.ixnebex.mobilewallet.connectivity.SimpleHttpRequest;
import com.ixnebex.mobilewallet.connectivity.SimpleResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.types.ServiceResultId;

import java.io.IOException;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;

public class CreateCplcEvent extends Event {
    public static final String PUT_URL = "/nxp/generate";
    public static final String KEY_CPLC = "cplc";
    public static final String KEY_KEYSET = "keyset";
    private String mImei;

    private static final String HEADER_IMEI = "imei";

    public CreateCplcEvent(String imei) {
        mImei = imei;
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return ClientStatusCode.REQUEST_CPLC;
    }

    @Override
    public ServerResponse execute() throws Exception {
        ServerResponse response;
        // Unlike AbstractBackgroundEvent, this recomputes POST_URL on every execute.
        POST_URL = getUrl(PUT_URL);
        // The body is empty; the request carries its information only in its headers.
        setData("".getBytes());
        response = sendRequest();
        return response;
    }

    @Override
    public ServerResponse sendRequest() throws Exception {
        SimpleResponse response = null;
        SimpleHttpRequest request = new SimpleHttpRequest(SimpleHttpRequest.REQUEST_TYPE_POST, POST_URL, getData());
        // The imei header is left out entirely when no IMEI was given.
        if (mImei != null) {
            request.addHeader(new Header(HEADER_IMEI, mImei));
        }
        SimpleAuthorizeHttpConnection connector = new SimpleAuthorizeHttpConnection();
        // A wallet-id header is always present; it carries an empty string when there is no wallet
        // id.
        if (getWalletId() != null) {
            request.addHeader(new Header("wallet-id", getWalletId()));
        } else {
            request.addHeader(new Header("wallet-id", ""));
        }
        // The finally block releases the connector whether getResponse throws, the status check
        // fails, or the request succeeds.
        try {
            response = getResponse(connector, request);
            // A rejected status ends the call with an IOException, so no ServerResponse is built.
            if (!checkResponse(response.getHttpResponseCode())) {
                throw new IOException();
            }
        } finally {

            connector.release();

        }
        ServerResponse serverResponse;
        // A missing body yields a ServerResponse that wraps a null client response rather than an
        // error.
        if (response.getBody() == null) {
            serverResponse = new ServerResponse(null);
        } else {
            ClientResponse vcr = new ClientResponse(CommonContentResponseCode.OK);
            String body = new String(response.getBody(), 0, response.getBody().length);
            try {
                // Example: body "A1B2;KS7" gives cplc "A1B2" and keyset "KS7". A body without ';'
                // throws on index 1 and the exception is caught. The response keeps cplc, lacks
                // keyset, and still reports OK.
                vcr.addParam(KEY_CPLC, body.split(";")[0]);
                vcr.addParam(KEY_KEYSET, body.split(";")[1]);
            } catch (Exception e) {
                Logger.e("CreateCPCL failed", "invalid body: " + body);
            }
            serverResponse = new ServerResponse(vcr);
        }
        return serverResponse;
    }

    @Override
    public ServiceResultId getResultCode() {
        return ServiceResultId.REQUEST_CPLC_RESULT;
    }
}
