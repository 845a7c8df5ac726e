/*
 * Notifies the CMS authenticate endpoint with an authentication code derived on the device. The
 * code is derived from three inputs: the CMS MPA id, the session id of an RNS message built from
 * the stored secure session (used as the seed), and the device MD5 fingerprint. The request
 * carries the hex MPA id, the hex code and the session id given to the constructor as JSON. The
 * request is built inside execute after initSecureSession, because the derivation reads
 * mSecureSession; the base exchange and reply parsing follow.
 */
package com.ixnebex.mobilewallet.service.events.securesession.mcbp;

import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.connectivity.cbp.util.BCCrypto;
import com.ixnebex.mobilewallet.hce.cbp.exceptions.UnsupportedHsmModeException;
import com.ixnebex.mobilewallet.hce.cbp.utils.CbpUtils;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.AndroidUtil;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.evritro.api.mcbpv1.AuthenticationRequest;
import ru.evritro.api.mcbpv1.AuthenticationResponse;
import ru.evritro.cbp.crypto.BytesHolder;
import ru.evritro.cbp.crypto.CryptoException;
import ru.evritro.cbp.crypto.management.remote.AuthenticationCodeDeriver;
import ru.evritro.cbp.crypto.management.remote.RNSMsg;

/**
 * Executed to inform MPA about successful client authentication
 */
public class AuthorizeSecureSessionEvent extends AbstractSecureSessionEvent {
    private static final String PUT_URL = CMS_PREFIX + "mcbp/api/1/0/notification/authenticate";
    private static final String CLASS_TAG = "AuthorizeSecureSessionEvent";
    private String mSessionId;


    /**
     * The session id is sent as given; the derivation seed comes from the stored session instead.
     */
    public AuthorizeSecureSessionEvent(String sessionId) {
        mCode = ClientStatusCode.AUTHORIZE_SECURE_SESSION;
        mSessionId = sessionId;
    }

    @Override
    public ServerResponse execute() throws Exception {
        initSecureSession();
        POST_URL = getUrl(PUT_URL);
        // Building the request can throw before super.execute starts, so on a derivation failure
        // the base catch blocks do not run and mResult keeps its initial value.
        final AuthenticationRequest request = putSecureSessionData(mSecureSession);
        final String json = GsonInstance.getGson().toJson(request);
        setData(json.getBytes());
        ServerResponse response = super.execute();
        return response;
    }

    /**
     * Derivation failures re-register the wallet on the CMS, are logged and rethrown unchanged to
     * execute's caller.
     */
    private AuthenticationRequest putSecureSessionData(final CBPSecureSessionDataType secureSession) throws UnsupportedHsmModeException, CryptoException {
        final AuthenticationRequest request = new AuthenticationRequest();
        byte[] authCode;
        try {
            final RNSMsg rnsMsg = CbpUtils.createRnsMsg(secureSession);
            AuthenticationCodeDeriver deriver = AuthenticationCodeDeriver.createInstance(new BCCrypto());
            final ByteHolderImpl mpaIdHolder = new ByteHolderImpl(secureSession.getCmsMpaId());
            BytesHolder seed = rnsMsg.getSessionId();
            final ByteHolderImpl deviceFingerprintHolder = new ByteHolderImpl(AndroidUtil.getMD5Fingerprint());
            // The derived code depends on the stored MPA id, the RNS session id and this device's
            // fingerprint, so a change in any of them gives a different code.
            authCode = deriver.derive(mpaIdHolder, seed, deviceFingerprintHolder);
        } catch (CryptoException ex) {
            WalletService.getInstance().registerOnCms(getWalletEntityId());
            Logger.e(CLASS_TAG, "encrypt auth code failed: " + ex.toString());
            throw ex;
        } catch (UnsupportedHsmModeException uhmex) {
            WalletService.getInstance().registerOnCms(getWalletEntityId());
            Logger.e(CLASS_TAG, "encrypt auth code failed cause of invalid cbp implementation: " + uhmex.toString());
            throw uhmex;
        }
        // Both byte values are sent as hex strings, while the session id goes out as received.
        request.setCmsMPAId(HexString.hexify(secureSession.getCmsMpaId()));
        request.setAuthenticationCode(HexString.hexify(authCode));
        request.setSessionId(mSessionId);

        return request;
    }

    @Override
    protected Class<? extends BinaryProtocolMessage> getResponseClass() {
        return AuthenticationResponse.class;
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServiceResultId getResultCode() {
        return mResult;
    }

    /**
     * Adapts a byte array to BytesHolder for the deriver; getBytes returns the very array it was
     * given, not a copy.
     */
    private class ByteHolderImpl implements BytesHolder {
        private byte[] mBytes;

        public ByteHolderImpl(byte[] mBytes) {
            this.mBytes = mBytes;
        }

        @Override
        public byte[] getBytes() {
            return mBytes;
        }
    }
}
