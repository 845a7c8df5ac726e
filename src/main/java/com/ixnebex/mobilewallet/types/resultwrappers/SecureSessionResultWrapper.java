/*
 * Extends the proof wrapper with the secured card payload that the process returns. On success,
 * the JSON in the "data" parameter is parsed into SecuredCardData. Subclasses decrypt its server
 * counter and encrypted data through unwrapEncData, using a secure session. The class is abstract
 * and adds no updateData of its own.
 */
package com.ixnebex.mobilewallet.types.resultwrappers;

import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.mobilewallet.hce.cbp.exceptions.UnsupportedHsmModeException;
import com.ixnebex.mobilewallet.hce.cbp.utils.CbpUtils;
import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import java.util.Map;

import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.evritro.api.mcbpv1.SecuredCardData;
import ru.evritro.cbp.crypto.CryptoException;
import ru.evritro.cbp.crypto.management.remote.MessageWrapper;

public abstract class SecureSessionResultWrapper extends ProofResultWrapper {

    protected SecuredCardData mCardData;

    public SecureSessionResultWrapper(AbstractProcess progress) {
        super(progress);

        if (isSuccess()) {
            Map<String, String> params = progress.getParams();
            // mCardData stays null when the process did not succeed, so getServerCounter and
            // unwrapEncData expect a successful result.
            mCardData = GsonInstance.getGson()
                    .fromJson(params.get("data"), SecuredCardData.class);
        }
    }

    public byte[] getServerCounter() {
        return HexString.parseHexString(mCardData.getServerCounter());
    }

    protected byte[] unwrapEncData(CBPSecureSessionDataType secureSession) throws CryptoException, UnsupportedHsmModeException {
        SecuredCardData cardData = mCardData;
        // The server counter from the response, not the client counter used for requests, seeds
        // the wrapper that decrypts the payload.
        MessageWrapper messageWrapper = CbpUtils.createMessageWrapper(secureSession,
                HexString.parseHexString(cardData.getServerCounter()));
        byte[] decodedData = messageWrapper.unwrap(HexString.parseHexString(cardData.getEncData()));
        return decodedData;
    }
}
