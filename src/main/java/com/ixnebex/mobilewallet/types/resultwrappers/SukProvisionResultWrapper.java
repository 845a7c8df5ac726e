/*
 * Turns a token provisioning response into stored keysets. updateData decrypts the card payload
 * with the keyset list's secure session and parses it as a TokenResponse. It converts each token
 * to key bytes with a message wrapper built from the wrapper's own session and the server counter.
 * It then encrypts those bytes with WhiteBox, bound to the device instance digest, and appends one
 * CBPKeysetData per token to the list. The inherited updateData then runs on the same data.
 */
package com.ixnebex.mobilewallet.types.resultwrappers;

import com.ixnebex.cbpwallet.content.data.CBPKeysetData;
import com.ixnebex.cbpwallet.content.data.CBPKeysetListDataType;
import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.hce.cbp.exceptions.UnsupportedHsmModeException;
import com.ixnebex.mobilewallet.hce.cbp.utils.CbpUtils;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.processes.AbstractProcess;
import com.ixnebex.mobilewallet.types.DataType;
import com.ixnebex.mobilewallet.utils.AndroidUtil;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import ru.telvilor.innovation.tsm.backend.api.model.cloud.TokenResponse;
import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.evritro.cbp.crypto.CryptoException;
import ru.evritro.cbp.crypto.management.remote.MessageWrapper;
import ru.evritro.whitebox.WhiteBox;

public class SukProvisionResultWrapper extends SecureSessionResultWrapper {

    private String mServiceReference;

    public SukProvisionResultWrapper(AbstractProcess progress) {
        super(progress);

        if (isSuccess()) {
            // This reference tags every keyset created in updateData.
            mServiceReference = progress.getParams().get("serviceReference");
        }
    }

    @Override
    public DataType updateData(DataType data) {
        if (data instanceof CBPKeysetListDataType) {
            CBPKeysetListDataType keysets = (CBPKeysetListDataType) data;

            CBPSecureSessionDataType secureSession = keysets.getSecureSession();
            try {
                // One timestamp, taken before decryption, becomes the creation time of every
                // keyset from this response.
                long t = System.currentTimeMillis();
                byte[] decodedData = unwrapEncData(secureSession);
                // The decrypted bytes are decoded with the platform default charset into the token
                // JSON.
                String tokenData = new String(decodedData);
                TokenResponse tokenResponse = GsonInstance.getGson().fromJson(
                        tokenData, TokenResponse.class);
                // Two sessions are involved: the keyset list's session decrypts the payload, while
                // mSecureSession, loaded for the process entity, builds the wrapper that converts
                // each token.
                MessageWrapper messageWrapper = CbpUtils.createMessageWrapper(mSecureSession, getServerCounter());
                for(String token : tokenResponse.getTokens()) {
                    CBPKeysetData keyset = new CBPKeysetData();
                    byte[] tk = CbpUtils.tokenStringToBytes(mSecureSession, token, messageWrapper);
                    loginfo(getServerCounter(), tk, mServiceReference);
                    // Token bytes are stored only after WhiteBox encryption tied to the instance
                    // identifier digest; the keyset size records the length of the plain token.
                    byte[] encryptedKeysets =
                            WhiteBox.encrypt(WalletService.getInstance(), tk,
                                    AndroidUtil.getInstanceIdentifierMessageDigest(WalletService.getInstance()));
                    keyset.setKeysetSize(tk.length);
                    keyset.setEncryptedKeyset(encryptedKeysets);
                    keyset.setCreationTime(t);
                    keyset.setServiceReference(mServiceReference);
                    keysets.add(keyset);

                }
            } catch (CryptoException e) {
                // A crypto or HSM-mode failure stops processing of the remaining tokens, keeps the
                // keysets already added, and calls registerOnCms for the session's entity.
                WalletService.getInstance().registerOnCms(mSecureSession.getEntityId());
                Logger.e("CloudBasedPayments", e.getMessage());
            } catch (UnsupportedHsmModeException e) {
                WalletService.getInstance().registerOnCms(secureSession.getEntityId());
                Logger.e("CloudBasedPayments", e.getMessage());
            }
        }
        return super.updateData(data);
    }

    @Override
    protected byte[] unwrapEncData(CBPSecureSessionDataType secureSession) throws CryptoException, UnsupportedHsmModeException {
        // Replaces the base decryption: CbpUtils decodes the token list from the session, the
        // server counter bytes and the encrypted data text, instead of using
        // MessageWrapper.unwrap.
        return CbpUtils.encodeTokensList(secureSession, HexString.parseHexString(mCardData.getServerCounter()),
                mCardData.getEncData());
    }

    // the token itself is key material, so only its length is logged
    private void loginfo(byte[] aid, byte[] token, String reference) {
        Logger.d("CloudBasedPayments", "tokenInfo:\n" + HexString.hexify(aid) + "\n" + token.length + "\n" + reference);
    }
}
