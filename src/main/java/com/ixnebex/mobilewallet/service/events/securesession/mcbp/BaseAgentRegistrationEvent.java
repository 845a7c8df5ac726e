/*
 * Registers this device as a push agent with the wallet server. It sends the GCM token, the IMEI,
 * the device serial, the package name and one transport-key entry for each wallet with a non-empty
 * id as JSON, then stores the master keys the server returns for each wallet. Entries without an
 * encrypted transport key are filled first: the code fetches an RSA public key for the wallet and
 * encrypts a local transport key with it. Progress is kept in the shared service state's GCM
 * update state. It is set to 1 once a request is built and to 2 after a successful reply. A
 * failure resets it to 0 for base registration and to 2 for secure-session registration.
 */
package com.ixnebex.mobilewallet.service.events.securesession.mcbp;

import android.text.TextUtils;

import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.config.MWConfig;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.connectivity.Header;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.SimpleAuthorizeHttpConnection;
import com.ixnebex.mobilewallet.connectivity.SimpleHttpRequest;
import com.ixnebex.mobilewallet.connectivity.SimpleHttpResponse;
import com.ixnebex.mobilewallet.hce.cbp.utils.CbpUtils;
import com.ixnebex.mobilewallet.service.BaseWalletService;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.exceptions.GcmRegistrationFailedException;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.types.data.ServiceStateType;
import com.ixnebex.mobilewallet.types.data.WalletDataType;
import com.ixnebex.mobilewallet.utils.AndroidUtil;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;
import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.evritro.api.rns.MpaInitializationData;
import ru.evritro.api.rns.MpaTransportKey;
import ru.evritro.api.rns.RegisterAgentRequest;
import ru.evritro.api.rns.RegisterAgentResponse;
import ru.evritro.cbp.crypto.BytesKey;
import ru.evritro.hsm.Utils;

public class BaseAgentRegistrationEvent extends AbstractSecureSessionEvent {

    private static final String CLASS_TAG = "BaseAgentRegistrationEvent";
    /**
     * This cipher transformation (RSA with OAEP padding, SHA-1 and MGF1) is passed to both RSA
     * helper calls in createEncTransportKey.
     */
    private static final String METHOD = "RSA/ECB/OAEPWithSHA1AndMGF1Padding";
    private static final String PUT_URL = "/wallet-admin/cms/api/rns/registerAgent";
    /**
     * Stays null when no request was built, either because no GCM token was stored or because the
     * one-argument constructor found a state other than 0.
     */
    private RegisterAgentRequest mRequestData;
    
    /**
     * Builds the request only while the GCM update state is 0. An instance created after
     * initRequest has moved the state to 1 carries no request, so its execute either returns OK or
     * throws without contacting the server.
     */
    public BaseAgentRegistrationEvent(String packageName) {
        mCode = ClientStatusCode.GCM_SYNC;
        setParams(new HashMap<String, String>());
        ServiceStateType state = WalletService.getServiceState();

        if (state.getGcmUpdateState() == 0) {
            // gcm id not refreshed with wallet base service
            initRequest(state, packageName);
        }
    }

    /**
     * Builds a request whatever the current state. If the proof data contains a "cms_mpa_id" key,
     * execute treats the run as secure-session registration.
     */
    public BaseAgentRegistrationEvent(String packageName, Map<String, String> proofData) {
        mCode = ClientStatusCode.GCM_SYNC;
        // it may be secure session cms event
        setParams(proofData);
        ServiceStateType state = WalletService.getServiceState();
        initRequest(state, packageName);
    }

    /**
     * Does nothing when no GCM token is stored. Each entry starts with the wallet's stored RGK,
     * which may be empty; prepareTransportKeys fills such entries later. The state is set to 1 and
     * persisted before anything is sent.
     */
    private void initRequest(ServiceStateType state, String packageName) {
        if (state.getGcmToken() != null) {
            String gcmId = state.getGcmToken();
            String imei = AndroidUtil.getImei(WalletService.getInstance());
            String serialId = AndroidUtil.getDeviceSerial();
            mRequestData = new RegisterAgentRequest();
            mRequestData.setAgentGcmId(gcmId);
            mRequestData.setDeviceSerialId(serialId);
            mRequestData.setImei(imei);
            mRequestData.setAppAlias(packageName);
            List<MpaTransportKey> transportKeys = new ArrayList<MpaTransportKey>();
            List<WalletDataType> wallets = WalletService.getAllWallets();
            for (WalletDataType wallet : wallets) {
                if (!TextUtils.isEmpty(wallet.getWalletId())) {
                    // do not send empty wallet-ids
                    MpaTransportKey transportKey = new MpaTransportKey();
                    transportKey.setWalletUid(wallet.getWalletId());
                    transportKey
                            .setMpaTransportKeyEnc(WalletService.getSecureSessionData(
                                    wallet.getEntityId()).getRgk());
                    transportKeys.add(transportKey);
                }
            }
            mRequestData.setMpaTransportKeys(transportKeys);
            state.setGcmUpdateState(1);
            WalletService.updateServiceState(state);
        }
    }

    @Override
    public ServerResponse execute() throws Exception {
        // Returns OK without a network call when HCE is unavailable, or when there is no request
        // but GCM is enabled and a token exists. It throws when there is no request and GCM is
        // disabled or the token is empty.
        ServerResponse response;
        if (!BaseWalletService.isHceAvailable()) {
            // we did not perform gcm agent update
            response = new ServerResponse(new ClientResponse(CommonContentResponseCode.OK));
        } else if (mRequestData == null) {
            if (MWConfig.getInstance().isNoGcm() || TextUtils.isEmpty(WalletService.getServiceState().getGcmToken())) {
                throw new GcmRegistrationFailedException();
            } else {
                // it means that we called this event with empty request and got valid gcm token, 
                // so no sense to continue processing
                response = new ServerResponse(new ClientResponse(CommonContentResponseCode.OK));
            }
        } else {
            boolean isSecureSession = getParams().containsKey("cms_mpa_id");
            // The event payload is replaced by the JSON request for the send, so the current bytes
            // are saved here and restored on both the success path and the failure path.
            byte[] currentCbpData = getData();
            POST_URL = getUrl(PUT_URL);
            try {
                // Must run before serialization, because it may add encrypted keys to mRequestData
                // through extra HTTP calls. A failure here reaches the catch block just like a
                // failed send.
                prepareTransportKeys();
                setData(GsonInstance.getGson().toJson(mRequestData).getBytes());
                response = sendRequest(RegisterAgentResponse.class);
                // restore old data
                setData(currentCbpData);
                // The exception thrown below when this returns false is caught by the catch block
                // underneath, so the state is still reset and the data restored.
                if (handleServerResponse(response)) {
                    if (isSecureSession) {
                        // secure-session registration
                        mResult = ServiceResultId.CBP_INITIALIZE_MPA_RESULT;
                    } else {
                        // base registration
                        mResult = ServiceResultId.GCM_RESULT;
                    }
                } else {
                    throw new GcmRegistrationFailedException();
                }
            } catch (Exception ex) {
                // restore old data
                setData(currentCbpData);
                // update current state and rethrow
                ServiceStateType state = WalletService.getServiceState();
                // Base registration returns to 0, so a later one-argument constructor builds the
                // request again. Secure-session registration goes to 2, which that constructor
                // skips.
                if (!isSecureSession) {
                    state.setGcmUpdateState(0);
                } else {
                    state.setGcmUpdateState(2);
                }
                WalletService.updateServiceState(state);
                throw ex;
            }
        }
        return response;
    }

    /**
     * If transport key value is empty - we need to complete via requesting new
     * one
     * 
     * @throws Exception
     */
    private void prepareTransportKeys() throws Exception {
        // Entries that already have an encrypted key are kept as they are. The list is rebuilt
        // from the same objects in the same order. An entry whose fetch returned null, because the
        // server sent an empty key, ends up with a null key.
        List<MpaTransportKey> oldTransportKeys = mRequestData.getMpaTransportKeys();
        List<MpaTransportKey> newTransportKeys = new ArrayList<MpaTransportKey>();
        for (MpaTransportKey oldKey : oldTransportKeys) {
            String enckey = "";
            if (TextUtils.isEmpty(oldKey.getMpaTransportKeyEnc())) {
                // we must perform request via http with wallet token in
                // headers
                // and refresh wallet keys locally
                enckey = createEncTransportKey(oldKey.getWalletUid());
                oldKey.setMpaTransportKeyEnc(enckey);
            }
            newTransportKeys.add(oldKey);
        }
        mRequestData.setMpaTransportKeys(newTransportKeys);
    }

    /**
     * Posts with the wallet id and the wallet token as headers. Any status other than 200 throws
     * IOException, and an empty key body returns null with nothing stored. Otherwise the wallet's
     * transport key is encrypted with the returned RSA key, using the stored transport key or a
     * newly generated one, and the hex result is returned.
     */
    private String createEncTransportKey(String walletId) throws Exception {
        SimpleAuthorizeHttpConnection connector = new SimpleAuthorizeHttpConnection();
        String url = getUrl("/wallet-admin/cms/api/" + "mcbp/api/1/0/getMpaTransportKey");
        SimpleHttpRequest request = new SimpleHttpRequest(SimpleHttpRequest.REQUEST_TYPE_POST, url, null);
        request.addHeader(new Header("wallet-id", walletId));
        request.addHeader(new Header("wallet-token", WalletService.getServiceState()
                .getWalletToken()));
        SimpleHttpResponse response = connector.execute(request);
        String res = null;
        if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
            // Every double quote is removed, so a JSON string body such as "0A1B" becomes 0A1B
            // before it is parsed as hex.
            String ex = new String(response.getBody()).replace("\"", "");
            if (TextUtils.isEmpty(ex)) {
                res = null;
            } else {
                int walletEntityId = getWalletEntityIdByWalletUid(walletId);
                CBPSecureSessionDataType data = WalletService.getSecureSessionData(walletEntityId);
                String tk = "";
                if (TextUtils.isEmpty(data.getTransportKey())) {
                    // even if we have cbp data record in DB it might be
                    // empty
                    tk = createLocalTransportKey();
                } else {
                    tk = data.getTransportKey();
                }
                RSAPublicKey pubkey = Utils.extractRSAPublicKey(
                        BytesKey.fromBytes(HexString.parseHexString(ex)).getData(),
                        METHOD);
                byte[] enckey = Utils.processDataWithRSA(tk, pubkey,
                        METHOD, true);
                res = HexString.hexify(enckey);
                // The plain transport key and its encrypted form are saved together. A later
                // initRequest then picks up this RGK and skips the fetch for the wallet.
                data.setTransportKey(tk);
                data.setRgk(res);
                WalletService.updateSecureSessionData(data);
            }
        } else {
            throw new IOException(
                    "unexpected status code: " + response.getHttpResponseCode());
        }
        return res;
    }

    /**
     * Returns 16 random bytes from SecureRandom as a 32-character hex string.
     */
    private String createLocalTransportKey() {
        // 16 bytes of random data as local transport key
        byte[] localKey = new byte[16];
        SecureRandom randomizer = new SecureRandom();
        randomizer.nextBytes(localKey);
        return HexString.hexify(localKey);
    }

    /**
     * Returns the entity id of the first wallet whose id equals uid, or -1 when no wallet matches.
     */
    private int getWalletEntityIdByWalletUid(String uid) {
        int res = -1;
        List<WalletDataType> wallets = WalletService.getAllWallets();
        for (WalletDataType wallet : wallets) {
            if (uid.equals(wallet.getWalletId())) {
                res = wallet.getEntityId();
                break;
            }
        }
        return res;
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    protected Class<? extends BinaryProtocolMessage> getResponseClass() {
        return RegisterAgentResponse.class;
    }

    @Override
    public ServiceResultId getResultCode() {
        return mResult;
    }
    
    /**
     * Returns false only when the response is null, reports isNull or has no initialization-data
     * list; an empty list still counts as success and sets the state to 2. Each entry updates the
     * first wallet with a matching uid. If parsing either master key throws, the error is logged
     * and that wallet's record is not saved, but the method still returns true.
     */
    private boolean handleServerResponse(ServerResponse resp) {
        if (resp != null && !resp.isNull()) {
            List<MpaInitializationData> initData = resp.getMpaInitializationData();
            if (initData != null) {
                // need this for mk parsing
                List<WalletDataType> wallets = WalletService.getAllWallets();
                for (MpaInitializationData data : initData) {
                    String walletUid = data.getWalletUid();
                    for (WalletDataType wallet : wallets) {
                        if (walletUid.equals(wallet.getWalletId())) {
                            CBPSecureSessionDataType dataLoc = WalletService
                                    .getSecureSessionData(wallet.getEntityId());
                            dataLoc.setHsmMode(data.getHsmMode());
                            dataLoc.setCmsMpaId(data.getCmsmpaId());
                            // parse master keys and write 'em into db
                            try {
                                // The record passed here is the wallet's stored secure-session
                                // data, which createEncTransportKey may have just filled with the
                                // transport key during this run.
                                byte[] key = CbpUtils.parseMasterKey(dataLoc, data.getMkMac());
                                dataLoc.setCmsMkMak(key);
                                byte[] key2 = CbpUtils.parseMasterKey(dataLoc, data.getMkConf());
                                dataLoc.setCmsMkConf(key2);
                                WalletService.updateSecureSessionData(dataLoc);
                                break;
                            } catch (Exception e) {
                                Logger.e(CLASS_TAG, "fail to parce master keys for wallet: "
                                        + walletUid);
                                Logger.printStackTrace(e);
                                break;
                            }
                        }
                    }
                }
                // UPDATE gcm sync status
                ServiceStateType mState = WalletService.getServiceState();
                mState.setGcmUpdateState(2);
                WalletService.updateServiceState(mState);
                return true;
            }
        }
        return false;
    }
}
