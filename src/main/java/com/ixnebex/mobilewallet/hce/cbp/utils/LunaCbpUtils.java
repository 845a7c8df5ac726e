/*
 * Luna HSM mode (mode 1) helpers called by CbpUtils. Token cryptograms arrive as JSON byte arrays
 * that a MessageWrapper with conditional padding unwraps. Profiles and SUKs are hex-format
 * transfer objects in JSON. The master key is run through a cipher built from a transport key
 * before session keys are derived from it. Each crypto call creates its own BCCrypto, so calls
 * share no state.
 */
package com.ixnebex.mobilewallet.hce.cbp.utils;

import com.ixnebex.mobilewallet.connectivity.cbp.util.BCCrypto;
import com.ixnebex.mobilewallet.hce.cbp.exceptions.UnsupportedHsmModeException;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import javax.crypto.Cipher;

import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.evritro.cbp.crypto.BytesKey;
import ru.evritro.cbp.crypto.Crypto;
import ru.evritro.cbp.crypto.CryptoException;
import ru.evritro.cbp.crypto.PaddingMode;
import ru.evritro.cbp.crypto.management.remote.MessageWrapper;
import ru.evritro.cbp.crypto.management.remote.MobileSessionKeyDeriver;
import ru.evritro.cbp.crypto.management.remote.RNSMsg;
import ru.evritro.cbp.crypto.management.remote.RNSMsgWrapper;
import ru.evritro.cbp.crypto.management.remote.StartingVariable;
import ru.evritro.emv.mastercard.cloudbasedpayments.MPPCardProfile;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.TransactionCredentials;
import ru.evritro.hsm.Utils;
import ru.evritro.tools.transfer.TransferDcSuk;
import ru.evritro.tools.transfer.TransferDcSukHex;
import ru.evritro.tools.transfer.TransferDigitizedCardFileHex;
import ru.evritro.tools.transfer.TransferDigitizedCardSUK;
import ru.evritro.tools.transfer.TransferException;
import ru.evritro.tools.transfer.TransferMPPCardProfileHex;

/**
 * Special logic for Luna HSMs in CBP service flow
 */
class LunaCbpUtils {

    /**
     * CbpUtils and DecryptionUtils compare getHsmMode() against this value to pick this class. It
     * must stay distinct from 0 (software) and 2 (demo).
     */
    public static final int HSM_MODE = 1;

    public static byte[] tokenStringToBytes(String cryptogram, MessageWrapper messageWrapper) throws CryptoException {
        // The cryptogram must be JSON of a byte array, and the parsed bytes are unwrapped with the
        // wrapper from createMessageWrapper.
        byte[] uniqueData = GsonInstance.getGson().fromJson(cryptogram, byte[].class);
        return messageWrapper.unwrap(uniqueData);
    }

    public static MessageWrapper createMessageWrapper(byte[] serverCounter, byte[] cmsSkConf, byte[] cmsSkMac) throws CryptoException {
        Crypto crypto = new BCCrypto();
        // Unlike the software variant, keys come from BytesKey.fromBytes and padding is
        // CONDITIONAL.
        MessageWrapper messageWrapper = MessageWrapper.createInstance(crypto, BytesKey.fromBytes(cmsSkConf), BytesKey.fromBytes(cmsSkMac), PaddingMode.CONDITIONAL);
        // The server counter becomes the starting variable before the wrapper is returned, so
        // every later unwrap call uses it.
        messageWrapper.setSv(StartingVariable.valueOf(serverCounter));
        return messageWrapper;
    }

    public static MPPCardProfile createCardProfile(String decryptedProfile) {
        MPPCardProfile mppCardProfile = null;
        try {
            // Parses the profile JSON as a hex transfer file and builds the card profile from its
            // getDC_CP_MPP section. Any exception or missing section yields null.
            TransferDigitizedCardFileHex digitizedCardFileHex = GsonInstance.getGson().fromJson(decryptedProfile, TransferDigitizedCardFileHex.class);
            if (digitizedCardFileHex != null) {
                TransferMPPCardProfileHex mppCardProfileHex = digitizedCardFileHex.getDC_CP_MPP();
                if (mppCardProfileHex != null) {
                    mppCardProfile = mppCardProfileHex.createInstanceMPPCardProfile();
                }
            }
        } catch (Exception ignored) {
        }
        return mppCardProfile;
    }

    public static TransactionCredentials generateCredantialsBySukBytes(byte[] decryptedSuk) throws TransferException, UnsupportedHsmModeException {
        TransactionCredentials newCredantials = null;
        // SUK bytes are JSON text decoded with the default charset. Each step from the hex object
        // to the digitized card SUK may give null, which ends in null credentials.
        String decryptedSuksString = new String(decryptedSuk);
        TransferDcSukHex transferDigitizedCardSUK = GsonInstance.getGson().fromJson(decryptedSuksString, TransferDcSukHex.class);
        if (transferDigitizedCardSUK != null) {
            TransferDcSuk transferDcSuk = transferDigitizedCardSUK.createInstanceTransferDcSuk();
            if (transferDcSuk != null) {
                TransferDigitizedCardSUK digitizedCardSUK = transferDcSuk.getDcSukContent();
                if (digitizedCardSUK != null) {
                    newCredantials = digitizedCardSUK.extractTransactionCredentials();
                }
            }
        }
        return newCredantials;
    }

    public static RNSMsg createRnsMsg(byte[] cmsMkConf, byte[] cmsMkMak, byte[] rnsMsg) throws CryptoException {
        Crypto cbpCrypto = new BCCrypto();
        RNSMsgWrapper rnsMsgWrapper = RNSMsgWrapper.createInstance(cbpCrypto,
                BytesKey.fromBytes(cmsMkConf), BytesKey.fromBytes(cmsMkMak));
        // Same unwrapping with the two master keys as the software variant.
        return rnsMsgWrapper.unwrap(rnsMsg);
    }

    public static byte[] parseMasterKey(String encryptedMasterKeyString, String transportKeyString) throws Exception {
        // Both the transport key and the encrypted master key are hex strings. The result of a
        // single doFinal with the cipher Utils.initMpaCipher builds (flag false) is returned as
        // the master key.
        Cipher cipher = Utils.initMpaCipher(HexString.parseHexString(transportKeyString), false);
        return cipher.doFinal(HexString.parseHexString(encryptedMasterKeyString));
    }

    public static byte[] parseSessionKey(byte[] rnsMsg, byte[] cmsMkConf, byte[] cmsMkMak, byte[] masterKey) throws CryptoException {
        RNSMsg rnsMessage = createRnsMsg(cmsMkConf, cmsMkMak, rnsMsg);
        BCCrypto cbpCrypto = new BCCrypto();
        MobileSessionKeyDeriver mobileSessionKeyDeriver = MobileSessionKeyDeriver.createInstance(cbpCrypto);
        // The derivation input is only the session id bytes of the unwrapped RNS message, whereas
        // the software mode puts the remote management info in front.
        byte[] sessionIdBytes = rnsMessage.getSessionId().getBytes();
        mobileSessionKeyDeriver.setKey(new BytesKey(masterKey));
        return mobileSessionKeyDeriver.derive(sessionIdBytes);
    }

    public static byte[] encodeTokensList(String stringTokensArray) {
        // Uses parseHexStringEx without any unwrapping, so this mode involves no message wrapper
        // or starting variable.
        return HexString.parseHexStringEx(stringTokensArray);
    }
}
