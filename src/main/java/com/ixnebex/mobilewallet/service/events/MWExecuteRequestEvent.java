/*
 * Sends a named method call with string parameters to the server's execute endpoint and turns the
 * reply's resultCode into this event's response code. The constructor serializes an ExecuteRequest
 * body once, and the method name, package name and SDK version travel as headers. execute sets the
 * inherited POST_URL that sendRequest then reads. generateClientResponse overwrites mCode, so
 * getResponseCode gives MW_EXECUTE before a reply is parsed and the mapped code after.
 */
package com.ixnebex.mobilewallet.service.events;

import com.ixnebex.mobilewallet.connectivity.Header;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleAliasAuthorizeHttpConnection;
import com.ixnebex.mobilewallet.connectivity.SimpleAuthorizeHttpConnection;
import com.ixnebex.mobilewallet.connectivity.SimpleHttpRequest;
import com.ixnebex.mobilewallet.connectivity.SimpleResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.ResultToContentResponseCodeMappling;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.ServiceStateType;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.io.IOException;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;
import ru.telvilor.innovation.tsm.mw.api.model.ExecuteRequest;
import ru.telvilor.innovation.tsm.mw.api.model.ExecuteResponse;
import ru.telvilor.innovation.tsm.mw.api.names.Result;

public class MWExecuteRequestEvent extends Event {

    public static final String       PUT_URL              = "/wallet-admin/api/mw/execute";

    private static final String      METHOD_NAME_HEADER   = "method-name";
    private static final String      SDK_VERSION_HEADER   = "sdk-version";
    private static final String      PKG_NAME_HEADER      = "pkg-name";
    private static final String      RESULT_CODE          = "resultCode";

    /**
     * Replaced by the mapped server result once a reply body is parsed.
     */
    private ContentResponseCode      mCode                = ClientStatusCode.MW_EXECUTE;
    private Header                   mMethodHeader;
    private Header                   mSdkVersionHeader;
    private Header                   mPackageNameHeader;
    private ServiceResultId          mResultId;

    public MWExecuteRequestEvent(String method, String sdkVersion, String packageName,
            Map<String, String> params,
            ServiceResultId resultId) {
        mMethodHeader = new Header(METHOD_NAME_HEADER, method);
        mPackageNameHeader = new Header(PKG_NAME_HEADER, packageName);
        mSdkVersionHeader = new Header(SDK_VERSION_HEADER, sdkVersion);
        mResultId = resultId;

        ExecuteRequest request = new ExecuteRequest();
        request.setParams(params);

        // The JSON body is fixed at construction; the same params map is also kept on the event
        // through setParams.
        setData(GsonInstance.getGson().toJson(request).getBytes());
        setParams(params);
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception {
        // Must run before sendRequest, which builds the request from POST_URL.
        POST_URL = getUrl(PUT_URL);

        ServerResponse response = sendRequest();

        return response;
    }

    @Override
    public synchronized ServerResponse sendRequest() throws Exception {
        SimpleHttpRequest request = new SimpleHttpRequest(SimpleHttpRequest.REQUEST_TYPE_POST, POST_URL, getData());
        // The session header is added only when a session id is present.
        if (getSessionId() != null) {
            request.addHeader(new Header("wallet-session", getSessionId()));
        }
        request.addHeader(mMethodHeader);
        request.addHeader(mPackageNameHeader);
        request.addHeader(mSdkVersionHeader);

        SimpleAuthorizeHttpConnection connector;

        // With a known wallet id the plain authorized connection is used and the header carries
        // that id. Otherwise the alias connection is used and the wallet-id header carries the
        // wallets alias from the service state.
        if (null != getWalletId()) {
            connector = new SimpleAuthorizeHttpConnection();
            request.addHeader(new Header("wallet-id", getWalletId()));
        } else {
            connector = new SimpleAliasAuthorizeHttpConnection();
            ServiceStateType serviceState = WalletService.getServiceState();
            request.addHeader(new Header("wallet-id", serviceState.getWalletsAlias()));
        }

        SimpleResponse response;
        try {
            response = getResponse(connector, request);
            // A rejected HTTP code becomes an IOException; the finally block releases the
            // connector on that path and when getResponse itself throws.
            if (!checkResponse(response.getHttpResponseCode())) {
                throw new IOException();
            }
        } finally {
            connector.release();
        }

        // The body is parsed only after the connector has been released.
        ServerResponse resp = new ServerResponse(generateClientResponse(response.getBody()));
        return resp;
    }

    private ClientResponse generateClientResponse(byte[] body) {
        ExecuteResponse response = GsonInstance.getGson().fromJson(new String(body), ExecuteResponse.class);
        Map<String, String> params = response.getParams();
        // Enum.valueOf needs the exact constant name: a missing resultCode throws
        // NullPointerException and an unknown name throws IllegalArgumentException.
        Result result = Result.valueOf(params.get(RESULT_CODE));

        mCode = ResultToContentResponseCodeMappling.convertResultToContentResponseCode(result);

        // The response carries the mapped code and all reply params, so callers can read extra
        // values besides resultCode.
        ClientResponse dto = new ClientResponse(null, mCode);
        dto.setParams(params);
        return dto;
    }

    @Override
    public ServiceResultId getResultCode() {
        return mResultId;
    }

}
