/*
 * Carries a caller-supplied parameter map to the CMS activation-proof endpoint. The constructor
 * copies the service request id, MPA id, session id, wallet uid and proof from the map into a
 * ProofRequest, with the client counter decoded from hex, and serialises it to JSON as the request
 * body. execute loads the secure session, resolves the endpoint, runs the base exchange and then
 * steps the stored client counter forward by one.
 */
package com.ixnebex.mobilewallet.service.events.securesession.mcbp;

import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.mobilewallet.connectivity.ServerResponse;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.types.ServiceResultId;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.util.Map;

import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.evritro.api.mcbpv1.AuthenticationResponse;
import ru.evritro.api.mcbpv1.proof.ProofRequest;
import ru.evritro.cbp.crypto.management.remote.StartingVariable;

/**
 * Sends the activation proof to the CMS and advances the client counter afterwards.
 */
public class ActivationProofEvent extends AbstractSecureSessionEvent {
    private static final String PUT_URL = CMS_PREFIX + "mcbp/api/1/0/activation/proof";

    public ActivationProofEvent(Map<String, String> params) {
        // Preset so getResponseCode reports the proof status until the base class replaces it with
        // OK or UNKNOWN_ERROR.
        mCode = ClientStatusCode.ACTIVATION_PROOF;

        final ProofRequest proofRequest = new ProofRequest();
        proofRequest.setServiceRequestId(params.get(KEY_SERVICE_REQUEST_ID));
        proofRequest.setCmsMPAId(params.get(KEY_CMS_MPA_ID));
        // The map holds the client counter as hex, the same form AbstractSecureSessionEvent writes
        // under this key.
        proofRequest.setClientCounter(HexString.parseHexString(params.get(KEY_CLIENT_COUNTER)));
        proofRequest.setSessionId(params.get(KEY_SESSION_ID));
        proofRequest.setWalletUid(params.get(KEY_WALLET_UID));
        proofRequest.setProofRequest(params.get(KEY_PROOF));
        final String json = GsonInstance.getGson().toJson(proofRequest);
        setData(json.getBytes());
    }

    @Override
    public ContentResponseCode getResponseCode() {
        return mCode;
    }

    @Override
    public ServerResponse execute() throws Exception {
        initSecureSession();
        POST_URL = getUrl(PUT_URL);
        ServerResponse response = super.execute();
        // Runs only after the base exchange returns normally; if it throws, the stored counter is
        // left as it was.
        incrementClientCounter();
        return response;
    }

    @Override
    protected Class<? extends BinaryProtocolMessage> getResponseClass() {
        return AuthenticationResponse.class;
    }

    private void incrementClientCounter() {
        // Reloads the session from storage rather than reusing mSecureSession, steps M2C with
        // StartingVariable.next, and writes it back so the next exchange uses the advanced value.
        CBPSecureSessionDataType secureSession = WalletService.getSecureSessionData(getWalletEntityId());
        byte[] clientCounter = secureSession.getM2C();
        StartingVariable counter = StartingVariable.valueOf(clientCounter);
        counter.next();
        clientCounter = counter.getBytes();

        secureSession.setM2C(clientCounter);
        WalletService.updateSecureSessionData(secureSession);
    }

    @Override
    public ServiceResultId getResultCode() {
        return mResult;
    }
}
