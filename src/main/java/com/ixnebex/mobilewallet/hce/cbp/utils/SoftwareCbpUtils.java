/*
 * Software mode (mode 0) helpers called by CbpUtils. Compared with the Luna path, cryptograms are
 * taken as raw string bytes and the master key is plain hex. Profiles and SUKs use the non-hex
 * transfer classes. Token lists are unwrapped with a MessageWrapper obtained back through
 * CbpUtils. Each crypto call makes a fresh BCCrypto.
 */
package com.ixnebex.mobilewallet.hce.cbp.utils;

import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.mobilewallet.connectivity.cbp.util.BCCrypto;
import com.ixnebex.mobilewallet.hce.cbp.exceptions.UnsupportedHsmModeException;
import com.ixnebex.mobilewallet.utils.GsonInstance;

import ru.telvilor.innovation.tsm.smartcard.utils.ByteBuffer;
import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.evritro.cbp.crypto.BytesKey;
import ru.evritro.cbp.crypto.Crypto;
import ru.evritro.cbp.crypto.CryptoException;
import ru.evritro.cbp.crypto.management.remote.MessageWrapper;
import ru.evritro.cbp.crypto.management.remote.MobileSessionKeyDeriver;
import ru.evritro.cbp.crypto.management.remote.RNSMsg;
import ru.evritro.cbp.crypto.management.remote.RNSMsgWrapper;
import ru.evritro.cbp.crypto.management.remote.StartingVariable;
import ru.evritro.emv.mastercard.cloudbasedpayments.MPPCardProfile;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.TransactionCredentials;
import ru.evritro.tools.transfer.TransferDigitizedCardFile;
import ru.evritro.tools.transfer.TransferDigitizedCardSUK;
import ru.evritro.tools.transfer.TransferException;
import ru.evritro.tools.transfer.TransferMPPCardProfile;

/**
 * Special logic for regular SW in CBP service flow
 */
class SoftwareCbpUtils {

    /**
     * CbpUtils and DecryptionUtils match getHsmMode() against this value. Mode 0 also makes
     * DecryptionUtils decode the SUK from JSON before it reaches this class.
     */
    public static final int HSM_MODE = 0;

    public static MessageWrapper createMessageWrapper(byte[] serverCounter, byte[] cmsSkConf, byte[] cmsSkMac) {
        Crypto crypto = new BCCrypto();
        // Keys are built with new BytesKey and the three-argument factory with no padding mode,
        // unlike the Luna variant's CONDITIONAL padding.
        MessageWrapper messageWrapper = MessageWrapper.createInstance(crypto, new BytesKey(cmsSkConf), new BytesKey(cmsSkMac));
        messageWrapper.setSv(StartingVariable.valueOf(serverCounter));
        return messageWrapper;
    }

    public static byte[] tokenStringTobytes(String cryptogram) {
        byte[] uniqueData;
        // Takes the string's bytes in the platform default charset with no unwrapping. The wrapper
        // CbpUtils holds is not used in this mode.
        uniqueData = cryptogram.getBytes();
        return uniqueData;
    }

    public static MPPCardProfile createCardProfile(String decryptedProfile) {
        MPPCardProfile mppCardProfile = null;
        try {
            // Same steps as the Luna parser, but reads a plain TransferDigitizedCardFile and its
            // getDccpMPP section. Any exception yields null.
            TransferDigitizedCardFile digitizedCardFile = GsonInstance.getGson().fromJson(decryptedProfile, TransferDigitizedCardFile.class);
            if (digitizedCardFile != null) {
                TransferMPPCardProfile mppCardProfileTransferObj = digitizedCardFile.getDccpMPP();
                if (mppCardProfileTransferObj != null) {
                    mppCardProfile = mppCardProfileTransferObj.createInstanceMPPCardProfile();
                }
            }
        } catch (Exception exception) {
            // return null in case of invalid profile
        }
        return mppCardProfile;
    }

    public static TransactionCredentials generateCredantialsBySukBytes(byte[] decryptedSuk) throws TransferException, UnsupportedHsmModeException {
        TransactionCredentials transactionCredentials = null;
        // The library parses the raw SUK bytes directly, and a null result gives null credentials.
        TransferDigitizedCardSUK suk = TransferDigitizedCardSUK.valueOf(decryptedSuk);
        if (suk != null) {
            transactionCredentials = suk.extractTransactionCredentials();
        }
        return transactionCredentials;
    }

    public static RNSMsg createRnsMsg(byte[] cmsMkConf, byte[] cmsMkMak, byte[] wrappedRnsMessage) throws CryptoException {
        Crypto cbpCrypto = new BCCrypto();
        RNSMsgWrapper rnsMsgWrapper = RNSMsgWrapper.createInstance(cbpCrypto,
                BytesKey.fromBytes(cmsMkConf), BytesKey.fromBytes(cmsMkMak));
        return rnsMsgWrapper.unwrap(wrappedRnsMessage);
    }

    public static byte[] parseMasterKey(String encryptedMasterKeyString) {
        // Only hex-decodes; unlike the Luna mode, no transport key is applied.
        return HexString.parseHexString(encryptedMasterKeyString);
    }

    public static byte[] parseSessionKey(byte[] rnsMsg, byte[] cmsMkConf, byte[] cmsMkMak, byte[] masterKey) throws CryptoException {
        RNSMsg rnsMessage = createRnsMsg(cmsMkConf, cmsMkMak, rnsMsg);
        BCCrypto cbpCrypto = new BCCrypto();
        MobileSessionKeyDeriver mobileSessionKeyDeriver = MobileSessionKeyDeriver.createInstance(cbpCrypto);
        // The derivation input is the remote management info bytes followed by the session id
        // bytes; for example, a 2-byte info and a 4-byte id give a 6-byte input.
        byte[] rmiBytes = rnsMessage.getRemoteManagementInfo().getBytes();
        byte[] sessionIdBytes = rnsMessage.getSessionId().getBytes();
        mobileSessionKeyDeriver.setKey(new BytesKey(masterKey));
        return mobileSessionKeyDeriver.derive(new ByteBuffer(rmiBytes).append(sessionIdBytes).getBytes());
    }

    public static byte[] encodeTokensList(CBPSecureSessionDataType secureSession, byte[] sv, String stringTokensArray) throws CryptoException, UnsupportedHsmModeException {
        // For mode 0, CbpUtils.createMessageWrapper dispatches back to createMessageWrapper here,
        // with sv as the server counter and the session's CMS session keys. The hex-decoded token
        // list is then unwrapped, so changing the dispatch in CbpUtils changes which wrapper this
        // method uses.
        MessageWrapper messageWrapper = CbpUtils.createMessageWrapper(secureSession, sv);
        return messageWrapper.unwrap(HexString.parseHexString(stringTokensArray));
    }
}
