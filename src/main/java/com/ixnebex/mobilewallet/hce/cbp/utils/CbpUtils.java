/*
 * Sends each CBP crypto step to the implementation that matches the secure session's HSM mode.
 * Mode 0 goes to SoftwareCbpUtils, mode 1 to LunaCbpUtils, and mode 2 (demo) to DemoCbpUtils or to
 * the Luna profile parser. Every method reads getHsmMode() and throws UnsupportedHsmModeException
 * for any other value. Mode 2 also throws in every method except createCardProfile and
 * generateCredantialsBySukBytes. Calls depend on each other's results: parseSessionKey needs the
 * bytes returned by parseMasterKey, and the Luna path of tokenStringToBytes needs the wrapper from
 * createMessageWrapper.
 */
package com.ixnebex.mobilewallet.hce.cbp.utils;

import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.mobilewallet.hce.cbp.exceptions.UnsupportedHsmModeException;

import ru.evritro.cbp.crypto.CryptoException;
import ru.evritro.cbp.crypto.management.remote.MessageWrapper;
import ru.evritro.cbp.crypto.management.remote.RNSMsg;
import ru.evritro.emv.mastercard.cloudbasedpayments.MPPCardProfile;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.TransactionCredentials;
import ru.evritro.tools.transfer.TransferException;

public class CbpUtils {

    /**
     * Mode 0 just takes the cryptogram string's bytes and ignores messageWrapper. Mode 1 parses
     * the string as a JSON byte array and unwraps it with messageWrapper, so only Luna callers
     * need to pass a real wrapper.
     */
    public static byte[] tokenStringToBytes(CBPSecureSessionDataType secureSession, String cryptogram, MessageWrapper messageWrapper) throws CryptoException, UnsupportedHsmModeException {
        byte[] decryptedCryptogram;

        if (secureSession.getHsmMode() == SoftwareCbpUtils.HSM_MODE) {
            decryptedCryptogram = SoftwareCbpUtils.tokenStringTobytes(cryptogram);
        } else if (secureSession.getHsmMode() == LunaCbpUtils.HSM_MODE) {
            decryptedCryptogram = LunaCbpUtils.tokenStringToBytes(cryptogram, messageWrapper);
        } else {
            throw new UnsupportedHsmModeException("tokenStringToBytes() failed cause invalid cbp implementation version: " + secureSession.getHsmMode());
        }
        return decryptedCryptogram;
    }

    /**
     * Mode 0 hex-decodes the list and unwraps it with a wrapper built from sv through
     * createMessageWrapper, which calls back into this class. Mode 1 only hex-decodes and ignores
     * sv.
     */
    public static byte[] encodeTokensList(CBPSecureSessionDataType secureSession, byte[] sv, String stringTokensArray) throws CryptoException, UnsupportedHsmModeException {
        byte[] tokensArray;

        if (secureSession.getHsmMode() == SoftwareCbpUtils.HSM_MODE) {
            tokensArray = SoftwareCbpUtils.encodeTokensList(secureSession, sv, stringTokensArray);
        } else if (secureSession.getHsmMode() == LunaCbpUtils.HSM_MODE) {
            tokensArray = LunaCbpUtils.encodeTokensList(stringTokensArray);
        } else {
            throw new UnsupportedHsmModeException("tokenStringToBytes() failed cause invalid cbp implementation version: " + secureSession.getHsmMode());
        }
        return tokensArray;
    }

    /**
     * Both modes use serverCounter as the wrapper's starting variable, keyed by the session's
     * getCmsSkConf and getCmsSkMak values. Only the Luna variant selects CONDITIONAL padding.
     */
    public static MessageWrapper createMessageWrapper(CBPSecureSessionDataType secureSession, byte[] serverCounter) throws CryptoException, UnsupportedHsmModeException {
        MessageWrapper messageWrapper;

        if (secureSession.getHsmMode() == SoftwareCbpUtils.HSM_MODE) {
            messageWrapper = SoftwareCbpUtils.createMessageWrapper(serverCounter, secureSession.getCmsSkConf(), secureSession.getCmsSkMak());
        } else if (secureSession.getHsmMode() == LunaCbpUtils.HSM_MODE) {
            messageWrapper = LunaCbpUtils.createMessageWrapper(serverCounter, secureSession.getCmsSkConf(), secureSession.getCmsSkMak());
        } else {
            throw new UnsupportedHsmModeException("createMessageWrapper() failed cause invalid cbp implementation version: " + secureSession.getHsmMode());
        }
        return messageWrapper;
    }

    /**
     * Modes 1 and 2 both use the Luna hex-format parser, and mode 0 uses the plain one. Each
     * parser returns null, not an exception, when the profile text doesn't parse.
     */
    public static MPPCardProfile createCardProfile(CBPSecureSessionDataType secureSession, String decryptedProfile) throws UnsupportedHsmModeException {
        MPPCardProfile mppCardProfile;

        if (secureSession.getHsmMode() == SoftwareCbpUtils.HSM_MODE) {
            mppCardProfile = SoftwareCbpUtils.createCardProfile(decryptedProfile);
        } else if (secureSession.getHsmMode() == LunaCbpUtils.HSM_MODE) {
            mppCardProfile = LunaCbpUtils.createCardProfile(decryptedProfile);
        } else if (secureSession.getHsmMode() == DemoCbpUtils.HSM_MODE) {
            mppCardProfile = LunaCbpUtils.createCardProfile(decryptedProfile);
        }else {
            throw new UnsupportedHsmModeException("createCardProfile() failed cause invalid cbp implementation version: " + secureSession.getHsmMode());
        }
        return mppCardProfile;
    }

    /**
     * Each mode reads decryptedSuk in its own format. A null from any parsing step comes back as
     * null credentials, while the declared TransferException passes through to the caller.
     */
    public static TransactionCredentials generateCredantialsBySukBytes(CBPSecureSessionDataType secureSession, byte[] decryptedSuk) throws TransferException, UnsupportedHsmModeException {
        TransactionCredentials transactionCredentials;

        if (secureSession.getHsmMode() == SoftwareCbpUtils.HSM_MODE) {
            transactionCredentials = SoftwareCbpUtils.generateCredantialsBySukBytes(decryptedSuk);
        } else if (secureSession.getHsmMode() == LunaCbpUtils.HSM_MODE) {
            transactionCredentials = LunaCbpUtils.generateCredantialsBySukBytes(decryptedSuk);
        } else if (secureSession.getHsmMode() == DemoCbpUtils.HSM_MODE) {
            transactionCredentials = DemoCbpUtils.generateCredantialsBySukBytes(decryptedSuk);
        } else {
            throw new UnsupportedHsmModeException("generateCredantialsBySukBytes() failed cause invalid cbp implementation version: " + secureSession.getHsmMode());
        }
        return transactionCredentials;
    }

    /**
     * Unwraps the session's stored RNS message with its getCmsMkConf and getCmsMkMak keys. The
     * software and Luna helpers run identical logic here.
     */
    public static RNSMsg createRnsMsg(CBPSecureSessionDataType cbpSecureSessionDataType) throws CryptoException, UnsupportedHsmModeException {
        RNSMsg rnsMsg;

        if (cbpSecureSessionDataType.getHsmMode() == SoftwareCbpUtils.HSM_MODE) {
            rnsMsg = SoftwareCbpUtils.createRnsMsg(
                    cbpSecureSessionDataType.getCmsMkConf(),
                    cbpSecureSessionDataType.getCmsMkMak(),
                    cbpSecureSessionDataType.getRnsMsg());
        } else if (cbpSecureSessionDataType.getHsmMode() == LunaCbpUtils.HSM_MODE) {
            rnsMsg = LunaCbpUtils.createRnsMsg(
                    cbpSecureSessionDataType.getCmsMkConf(),
                    cbpSecureSessionDataType.getCmsMkMak(),
                    cbpSecureSessionDataType.getRnsMsg());
        } else {
            throw new UnsupportedHsmModeException("createRnsMsg() failed cause invalid cbp implementation version: " + cbpSecureSessionDataType.getHsmMode());
        }
        return rnsMsg;
    }

    /**
     * Mode 0 treats the string as plain hex. Mode 1 hex-decodes it and runs it through a cipher
     * built from the session's hex transport key. The method declares Exception because
     * Cipher.doFinal throws checked exceptions.
     */
    public static byte[] parseMasterKey(CBPSecureSessionDataType cbpSecureSessionDataType, String encryptedMasterKeyString) throws UnsupportedHsmModeException, Exception {
        byte[] masterKey;

        if (cbpSecureSessionDataType.getHsmMode() == SoftwareCbpUtils.HSM_MODE) {
            masterKey = SoftwareCbpUtils.parseMasterKey(encryptedMasterKeyString);
        } else if (cbpSecureSessionDataType.getHsmMode() == LunaCbpUtils.HSM_MODE) {
            masterKey = LunaCbpUtils.parseMasterKey(encryptedMasterKeyString, cbpSecureSessionDataType.getTransportKey());
        } else {
            throw new UnsupportedHsmModeException("parseMasterKey() failed cause invalid cbp implementation version: " + cbpSecureSessionDataType.getHsmMode());
        }
        return masterKey;
    }

    /**
     * Each helper unwraps the RNS message again and derives the key from masterKey. Mode 0 derives
     * over the remote management info followed by the session id, and mode 1 over the session id
     * alone.
     */
    public static byte[] parseSessionKey(CBPSecureSessionDataType cbpSecureSessionDataType, byte[] masterKey) throws CryptoException, UnsupportedHsmModeException {
        byte[] sessionKey;

        if (cbpSecureSessionDataType.getHsmMode() == SoftwareCbpUtils.HSM_MODE) {
            sessionKey = SoftwareCbpUtils.parseSessionKey(cbpSecureSessionDataType.getRnsMsg(),
                    cbpSecureSessionDataType.getCmsMkConf(),
                    cbpSecureSessionDataType.getCmsMkMak(),
                    masterKey);
        } else if (cbpSecureSessionDataType.getHsmMode() == LunaCbpUtils.HSM_MODE) {
            sessionKey = LunaCbpUtils.parseSessionKey(cbpSecureSessionDataType.getRnsMsg(),
                    cbpSecureSessionDataType.getCmsMkConf(),
                    cbpSecureSessionDataType.getCmsMkMak(),
                    masterKey);
        } else {
            throw new UnsupportedHsmModeException("parseSessionKey() failed cause invalid cbp implementation version: " + cbpSecureSessionDataType.getHsmMode());
        }
        return sessionKey;
    }
}
