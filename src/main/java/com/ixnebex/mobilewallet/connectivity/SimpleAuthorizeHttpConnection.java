/*
 * Sends HTTP requests with a wallet token, logging in first when the request has none and once
 * more when the server answers 401. Login is a two-step exchange: the server returns a code for
 * the device details, and the device encrypts it, hex-encodes it and sends it back with every
 * stored wallet's credentials. The token from the reply is set on the request and saved in the
 * service state, where getBaseHeaders picks it up for later requests.
 */
package com.ixnebex.mobilewallet.connectivity;

import android.provider.Settings;
import android.text.TextUtils;

import com.ixnebex.mobilewallet.service.BaseWalletService;
import com.ixnebex.mobilewallet.service.exceptions.ServiceNotSupportedException;
import com.ixnebex.mobilewallet.types.data.ServiceStateType;
import com.ixnebex.mobilewallet.types.data.WalletDataType;
import com.ixnebex.mobilewallet.utils.AndroidUtil;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.ixnebex.utilx.HexString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.model.auth.ClientWhiteboxInfo;
import ru.telvilor.innovation.tsm.backend.api.model.auth.MWLoginRequest;
import ru.telvilor.innovation.tsm.backend.api.model.auth.MWLoginResponse;
import ru.telvilor.innovation.tsm.backend.api.model.auth.WBGetCodeRequest;
import ru.telvilor.innovation.tsm.backend.api.model.auth.WBGetCodeResponse;
import ru.telvilor.innovation.tsm.backend.api.model.auth.WBLoginRequest;
import ru.telvilor.innovation.tsm.backend.api.model.auth.WalletCredential;
import ru.evritro.whitebox.WhiteBox;

public class SimpleAuthorizeHttpConnection extends SimpleHttpConnector {

    private static final String WB_LOGIN_URL = "/wallet-admin/api/wb/login";
    private static final String WB_GET_CODE_URL = "/wallet-admin/api/wb/getCode";

    @Override
    public SimpleHttpResponse execute(SimpleHttpRequest request) throws Exception {
        Header token = request.getHeaderByKey(WALLET_TOKEN);
        // A missing header and an empty one, such as the one getBaseHeaders adds when the state
        // has no token, both lead to a login.
        if (token == null || TextUtils.isEmpty(token.getValue())) {
            request = executeLogin(request);
        }
        SimpleHttpResponse response = super.execute(request);
        // A 401 triggers one new login and one retry. The retry's response is returned whatever
        // its code, so a second 401 does not cause a loop.
        if (response.getHttpResponseCode() == 401) {
            request = executeLogin(request);
            response = super.execute(request);
        }
        return response;
    }

    private SimpleHttpRequest executeLogin(SimpleHttpRequest request) throws Exception {
        // performLogin throws on status failures. A null here comes from parsing, for example an
        // empty body, which Gson turns into null.
        MWLoginResponse loginResult = performLogin();
        if (loginResult == null) {
            throw new IOException("Whitebox login failed");
        }
        return handleLoginResult(request, loginResult);
    }

    /**
     * Overrides add headers here and then call this method, so the token reaches both the request
     * and the saved state.
     */
    protected SimpleHttpRequest handleLoginResult(SimpleHttpRequest request, MWLoginResponse loginResult) {
        request.setToken(loginResult.getToken());
        ServiceStateType serviceState = BaseWalletService.getServiceState();
        // Without a service state the token is still set on this request, but it is not kept for
        // later requests.
        if (serviceState != null) {
            serviceState.setWalletToken(loginResult.getToken());
            serviceState.setWalletsAlias(loginResult.getWalletsAlias());
            BaseWalletService.updateServiceState(serviceState);
        }
        return request;
    }

    private MWLoginResponse performLogin() throws Exception {
        final ClientWhiteboxInfo clientWhiteboxInfo = getClientWhiteboxInfo();

        SimpleHttpRequest getCodeRequest = new SimpleHttpRequest(
                SimpleHttpRequest.REQUEST_TYPE_POST,
                BaseWalletService.getUrl(WB_GET_CODE_URL),
                GsonInstance.getGson().toJson(new WBGetCodeRequest(clientWhiteboxInfo)).getBytes()
        );
        // super.execute bypasses this class's execute, so the login calls cannot trigger a nested
        // login.
        SimpleHttpResponse response = super.execute(getCodeRequest);
        // Any status other than 200, or a missing body, ends the login with
        // ServiceNotSupportedException instead of the IOException used for a null parse result.
        if (response == null || response.getBody() == null || response.getHttpResponseCode() != 200) {
            throw new ServiceNotSupportedException("service is unsupported");
        }

        WBGetCodeResponse getCodeResponse = GsonInstance.getGson().fromJson(new String(response.getBody()), WBGetCodeResponse.class);
        String plainCode = getCodeResponse.getCode();
        // The code is encrypted with the service as context and the auth diversifier, then
        // hex-encoded for the JSON body.
        byte[] encryptedCode = WhiteBox.encrypt(BaseWalletService.getInstance(), plainCode.getBytes(), AndroidUtil.WHITE_BOX_AUTH_DIVERSIFIER);
        String encrpytedStringCode = HexString.hexify(encryptedCode);

        SimpleHttpRequest authorizeRequest = new SimpleHttpRequest(
                SimpleHttpRequest.REQUEST_TYPE_POST,
                BaseWalletService.getUrl(WB_LOGIN_URL),
                GsonInstance.getGson().toJson(generateWBLoginRequest( clientWhiteboxInfo, encrpytedStringCode)).getBytes()
        );

        response = super.execute(authorizeRequest);
        if (response == null || response.getBody() == null || response.getHttpResponseCode() != 200) {
            throw new ServiceNotSupportedException("service is unsupported");
        }
        return GsonInstance.getGson().fromJson(new String(response.getBody()), MWLoginResponse.class);
    }

    /**
     * Adds one credential per stored wallet. With no wallets the list is empty, but the request is
     * still built.
     */
    private static WBLoginRequest generateWBLoginRequest(final ClientWhiteboxInfo clientWhiteboxInfo, final String encryptedCode) {
        final List<WalletCredential> credentials = new ArrayList<WalletCredential>();
        for (WalletDataType wallet : BaseWalletService.getAllWallets()) {

            WalletCredential credential = new WalletCredential();
            credential.setPassword(wallet.getWalletPasswd());
            credential.setWalletUid(wallet.getWalletId());
            credentials.add(credential);
        }

        return new WBLoginRequest(clientWhiteboxInfo, encryptedCode, credentials);
    }

    /**
     * Builds the same credential list as generateWBLoginRequest, but without device info or an
     * encrypted code.
     */
    public static MWLoginRequest generateLoginRequest() {
        final List<WalletCredential> credentials = new ArrayList<WalletCredential>();
        for (WalletDataType wallet : BaseWalletService.getAllWallets()) {

            WalletCredential credential = new WalletCredential();
            credential.setPassword(wallet.getWalletPasswd());
            credential.setWalletUid(wallet.getWalletId());
            credentials.add(credential);
        }

        return new MWLoginRequest(credentials);
    }

    /**
     * Gathers the device identifiers sent in both login steps; the package name fills both the app
     * id and the app alias.
     */
    private static ClientWhiteboxInfo getClientWhiteboxInfo() {
        BaseWalletService service = BaseWalletService.getInstance();
        final String appId = service.getPackageName();
        final ClientWhiteboxInfo clientWhiteboxInfo = new ClientWhiteboxInfo();
        clientWhiteboxInfo.setAndroidId(Settings.Secure.getString(service.getContentResolver(), Settings.Secure.ANDROID_ID));
        clientWhiteboxInfo.setCpuHardware(AndroidUtil.getCpuInfoHardware());
        clientWhiteboxInfo.setCpuSerial(AndroidUtil.getCpuInfoSerial());
        clientWhiteboxInfo.setAppId(appId);
        clientWhiteboxInfo.setIsEmulator(AndroidUtil.getWhiteBoxEmulatorValue());
        clientWhiteboxInfo.setAppAlias(appId);
        clientWhiteboxInfo.setSdSerial(AndroidUtil.getSDSerial());
        return clientWhiteboxInfo;
    }
}
