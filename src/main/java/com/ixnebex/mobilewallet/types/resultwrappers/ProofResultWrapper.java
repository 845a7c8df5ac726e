/*
 * Builds an encrypted proof request for a wallet entity from a finished process. When the process
 * state is non-zero, the constructor reads the entity id, the hex client counter, the service
 * request id and the secure session data. For ProofData, updateData places a Proof inside a
 * ServiceResponse and serialises it to JSON. It then wraps the bytes with a message wrapper built
 * from that session and counter, and stores the hex result in proofRequest. Subclasses supply the
 * device information and the activation proof through the two protected factory methods.
 */
package com.ixnebex.mobilewallet.types.resultwrappers;

import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.content.ServiceContentInterface;
import com.ixnebex.mobilewallet.hce.cbp.exceptions.UnsupportedHsmModeException;
import com.ixnebex.mobilewallet.hce.cbp.utils.CbpUtils;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.types.ProofData;
import com.ixnebex.mobilewallet.types.ResultWrapper;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.util.HashMap;

import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.evritro.api.mcbpv1.proof.Proof;
import ru.evritro.api.mcbpv1.proof.ServiceResponse;
import ru.evritro.cbp.crypto.CryptoException;
import ru.evritro.cbp.crypto.management.remote.MessageWrapper;

public class ProofResultWrapper implements ResultWrapper {

    private final static String CLASS_TAG = "ProofResultWrapper";

    protected ServiceContentInterface mContentInterface;

    protected int mWalletEntityId;
    protected CBPSecureSessionDataType mSecureSession;
    private byte[] mClientConter;
    private String mServiceRequestId;
    private boolean mSuccess;

    public ProofResultWrapper(AbstractProcess progress) {
        // Any non-zero state counts as success here, whereas the other wrappers in this package
        // require state 2.
        mSuccess = progress.getState() != 0;

        if (isSuccess()) {
            mWalletEntityId = progress.getWalletEntityId();
            // client_counter arrives as hex text; the parsed bytes seed the message wrapper that
            // updateData creates.
            mClientConter = HexString.parseHexString(progress.getParams().get("client_counter"));
            mSecureSession = WalletService.getSecureSessionData(mWalletEntityId);
            mServiceRequestId = progress.getParams().get("service_request_id");

        }
    }

    @Override
    public boolean isSuccess() {
        return mSuccess;
    }

    @Override
    public DataType updateData(DataType data) {
        if(data instanceof ProofData) {
            if(isSuccess()) {

                ProofData proofData = (ProofData) data;
                // Stored before the Proof is built, so overrides of createMpaData and
                // createActivationProof, which run on the next lines, can read it.
                mContentInterface = proofData.contentInterface;

                Proof proof = new Proof();
                proof.setDeviceInformation(createMpaData());
                proof.setActivationProof(createActivationProof());
                // If wrapping fails, this stays null and is still written to proofRequest below,
                // so a failure clears any earlier request.
                String proofRequest = null;

                try {
                    MessageWrapper messageWrapper = CbpUtils.createMessageWrapper(mSecureSession, mClientConter);
                    ServiceResponse data2 = new ServiceResponse();
                    data2.setServiceData(GsonInstance.getGson().toJson(proof));
                    data2.setServiceRequestId(mServiceRequestId);
                    Logger.d(CLASS_TAG, "proofRequest: " + GsonInstance.getGson().toJson(data2));
                    // The ServiceResponse JSON is turned into bytes with the platform default
                    // charset, wrapped, and hex-encoded.
                    proofRequest = HexString.hexify(messageWrapper.wrap(
                            GsonInstance.getGson().toJson(data2).getBytes()));
                } catch (CryptoException e) {
                    // Both the crypto failure and the HSM-mode failure call registerOnCms for the
                    // session's entity and leave proofRequest null.
                    WalletService.getInstance().registerOnCms(mSecureSession.getEntityId());
                    Logger.printStackTrace(e);
                } catch (UnsupportedHsmModeException e) {
                    WalletService.getInstance().registerOnCms(mSecureSession.getEntityId());
                    Logger.printStackTrace(e);
                }

                proofData.proofRequest = proofRequest;
                data = proofData;
            }
        }
        return data;
    }

    protected String createMpaData() {
        // The base implementation supplies no device information, so the Proof's deviceInformation
        // is null unless a subclass overrides this.
        return null;
    }

    protected String createActivationProof() {
        // The default activation proof is an empty JSON object, which Gson serialises as "{}".
        return GsonInstance.getGson().toJson(new HashMap<Object, Object>());
    }
}
