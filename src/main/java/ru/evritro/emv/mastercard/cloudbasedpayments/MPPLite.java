/*
 * Emulates a contactless payment card that answers command APDUs, using a state machine to gate
 * commands and lifecycle calls. initialize stores the card profile. startContactlessPayment stores
 * the transaction credentials and builds the per-payment context CL and the CVR. SELECT and GPO
 * move through the CL_ states and, like READ RECORD, answer from the profile. GENERATE AC and CCC
 * parse terminal data into a transaction context and run context and risk checks that set CVR and
 * POSCII bits. They then compute a cryptogram or CVC3 with the session keys, notify the listener
 * and end the payment through cancelPayment, which wipes the credentials and returns to
 * INITIALIZED; stop also wipes the profile.
 */
package ru.evritro.emv.mastercard.cloudbasedpayments;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ru.telvilor.innovation.tsm.smartcard.utils.ByteArrayUtils;
import ru.telvilor.innovation.tsm.smartcard.utils.ByteBuffer;
import ru.telvilor.innovation.tsm.smartcard.utils.ByteUtils;
import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.telvilor.innovation.tsm.smartcard.utils.TlvException;
import ru.telvilor.innovation.tsm.smartcard.utils.TlvObject;
import ru.telvilor.innovation.tsm.smartcard.utils.TlvTag;
import ru.telvilor.innovation.tsm.smartcard.utils.apdu.CAPDU;
import ru.telvilor.innovation.tsm.smartcard.utils.apdu.RAPDU;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.CryptoException;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.CryptogramOutput;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.ReturnCode;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.State;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.common.profile.Action;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.ContactlessContext;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.ContactlessTransactionContext;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.ContactlessTransactionContextType;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.contactless.TransactionCredentials;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.remote.CryptogramInput;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.classes.remote.TransactionOutput;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.common.Crypto;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.common.Logger;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.common.Management;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.contactless.ContactlessPayment;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.contactless.EventListener;
import ru.evritro.emv.mastercard.cloudbasedpayments.service.interfaces.remote.RemotePayment;

/**
 * The implementation of Mobile Payment Protocol Lite.
 *
 */
public class MPPLite implements Management, ContactlessPayment, RemotePayment {

    private static final int SIZE_AMOUNT = 6;

    private static final int SIZE_CURRENCY = 2;

    /**
     * Exact length required of CCC command data. It is also subtracted from the ICC key length to
     * size the signed input in computeSignedDynamicApplicationData.
     */
    private static final int SIZE_DATA_CCC = 22;

    public static final int SIZE_CRYPTOGRAM = 8;

    /**
     * CLA of the commands that processAPDU routes to GPO, GENERATE AC and CCC; any other INS under
     * it gets 6D00.
     */
    private static final byte CLA_GP = (byte) 0x80;

    /**
     * CLA of SELECT and READ RECORD; a CLA other than these two gets 6E00.
     */
    private static final byte CLA_ISO7816 = (byte) 0x00;

    private static final byte INS_SELECT = (byte) 0xA4;

    private static final byte INS_READ_RECORD = (byte) 0xB2;

    private static final byte INS_GPO = (byte) 0xA8;

    private static final byte INS_GENERATE_AC = (byte) 0xAE;

    private static final byte INS_CCC = (byte) 0x2A;

    private static final byte P1_SELECT = (byte) 0x04;

    /**
     * READ RECORD accepts P2 only when its low three bits, taken with MASK_SFI, equal this value;
     * for example P2 0x0C passes and 0x0D fails.
     */
    private static final byte P2_IS_SFI = (byte) 0x04;

    private static final byte P_DEFAULT = (byte) 0x00;

    /**
     * CCC must carry exactly this P1 and P2_CCC below, else it is rejected with 6A86 through
     * cancelPayment(short).
     */
    private static final byte P1_CCC = (byte) 0x8E;

    private static final byte P2_CCC = (byte) 0x80;

    private static final byte P1_GENERATE_AC_MASK_CRYPTOGRAM_TYPE = (byte) 0xC0;

    /**
     * Value of P1's top two bits that makes callCRMMC decline straight away through callCRMMC_4_2.
     */
    private static final byte CRYPTOGRAM_TYPE_AAC = (byte) 0x00;

    /**
     * Top-two-bits value of P1 that processGenerateAC rejects with 6A86.
     */
    private static final byte CRYPTOGRAM_TYPE_RFU = (byte) 0xC0;

    private static final byte MASK_SFI = (byte) 0x07;
    
    /**
     * Header and trailer bytes that frame the block computeSignedDynamicApplicationData hands to
     * the ICC key for signing.
     */
    private static final byte SIGNATURE_HEADER_BYTE = (byte) 0x6A;

    private static final byte SIGNATURE_TRAILER_BYTE = (byte) 0xBC;

    /**
     * Fills the padding in callCDA; the padding count is the ICC key length minus 63.
     */
    private static final byte PADDING_BYTE = (byte)0xbb;

    /**
     * First two bytes of the CDA signed data, followed by the length of the ICC dynamic data.
     */
    private static final byte SIGNED_DATA_FORMAT = (byte)0x05;

    private static final byte HASH_ALGORITHM_INDICATOR = (byte)0x01;

    /**
     * Number of IDN bytes copied into the ICC dynamic data, and also its leading length byte; the
     * IDN generated here is 16 bytes, so only its first half is used.
     */
    private static final byte SIZE_IDN_FOR_ICC_DYNAMIC_DATA = (byte)0x08;

    /**
     * Status words follow ISO 7816-4. 6F00 is the catch-all for internal failures, such as a
     * context setter rejecting a value or a crypto error.
     */
    private static final short SW_CLA_NOT_SUPPORTED = (short)0x6E00;

    private static final short SW_CONDITIONS_NOT_SATISFIED = (short) 0x6985;

    private static final short SW_FILE_NOT_FOUND = (short) 0x6A82;

    private static final short SW_WRONG_LENGTH = (short) 0x6700;

    private static final short SW_RECORD_NOT_FOUND = (short) 0x6A83;

    private static final short SW_INCORRECT_P1P2 = (short) 0x6A86;

    private static final short SW_INS_NOT_SUPPORTED = (short) 0x6D00;

    private static final short SW_DATA_INVALID = (short) 0x6984;

    private static final short SW_SECURITY_STATUS_NOT_SATISFIED = (short)0x6982;

    private static final short SW_UNKNOWN = (short) 0x6F00;

    /**
     * EMV tags of the data objects placed in response template 77 and in the CDA hash input.
     */
    private static final TlvTag TAG_CID = TlvTag.parse(TlvTag.TagFormat.EMV, "9F27");

    private static final TlvTag TAG_POSCII = TlvTag.parse(TlvTag.TagFormat.EMV, "DF4B");

    private static final TlvTag TAG_ATC = TlvTag.parse(TlvTag.TagFormat.EMV, "9F36");

    private static final TlvTag TAG_ISSUER_APPLICATION_DATA = TlvTag.parse(TlvTag.TagFormat.EMV, "9F10");

    private static final TlvTag TAG_APPLICATION_CRYPTOGRAM = TlvTag.parse(TlvTag.TagFormat.EMV, "9F26");

    private static final TlvTag TAG_RESPONSE_MESSAGE_TEMPLATE = TlvTag.parse(TlvTag.TagFormat.EMV, "77");

    private static final TlvTag TAG_SIGNED_DYNAMIC_APPLICATION_DATA = TlvTag.parse(TlvTag.TagFormat.EMV, "9F4B");

    private static final TlvTag TAG_CVC3_TRACK2 = TlvTag.parse(TlvTag.TagFormat.EMV, "9F61");

    private static final TlvTag TAG_CVC3_TRACK1 = TlvTag.parse(TlvTag.TagFormat.EMV, "9F60");

    private static final byte[] DEFAULT_DATA_PPSE =
            // 2PAY.SYS.DDF01
            HexString.parseHexString("325041592E5359532E4444463031");

    /**
     * Card data set by initialize and wiped and cleared by stop; every command handler reads it.
     */
    private MPPCardProfile profile;

    /**
     * Starts STOPPED. Every change goes through setState, and only after checkAllowChangeToState
     * has approved it against STATE_MACHINE.
     */
    private State state = State.STOPPED;

    /**
     * Set by startContactlessPayment, as a new empty instance when none is passed and then filled
     * with random keys and an IDN. It is erased and nulled when the payment ends.
     */
    private TransactionCredentials credentials;

    private Logger logger;

    private Crypto crypto;

    /**
     * Per-payment context created by startContactlessPayment and set to null by cancelPayment and
     * stop. The handlers read and update its AIP, POSCII, transaction context and cryptogram
     * output in sequence.
     */
    private ContactlessContext CL;

    /** Whether cardholder verification has been entered. */
    private boolean CVM_Entered;

    /** Verification results (CVR). */
    private byte[] CVR;

    /**
     * Maps a state to the states it may move to; checkAllowChangeToState looks up the list for the
     * current state.
     */
    private static final Map<State, List<State>> STATE_MACHINE = new StateMachineMap();

    /**
     * A profile with no FCI answers 6F00 instead of FCI data, but the state change processSelect
     * made before calling this is kept.
     */
    private RAPDU buildResponseSelect(byte[] fci) {
        return fci==null ? RAPDU.makeInstance(SW_UNKNOWN) : RAPDU.makeInstance(fci);
    }

    /**
     * Marks the outcome as an AAC: sets CVR byte 0 bit 0x80 and CID 00 in both the cryptogram
     * output and the transaction context, then lets callAC compute the cryptogram. A failing
     * setter cancels the payment with 6F00.
     */
    private RAPDU callAAC(CAPDU cApdu) {

        CVR[0] |= (byte)0x80;

        if (!CL.getCryptoOut().setCID(HexString.parseHexString("00")).isOK())
            return cancelPayment(SW_UNKNOWN);
        if (!CL.getTrxContext().setCID(HexString.parseHexString("00")).isOK())
            return cancelPayment(SW_UNKNOWN);

        // Only P1 exactly 0x10 sets CVR byte 1 bit 0x40, and only with CVM entered or not
        // required. The CDA choice in callAC tests CVR byte 1 through
        // ByteUtils.checkBitsAll(CVR[1], 7).
        if ((cApdu.getP1() == (byte)0x10) && (CVM_Entered || !CL.isCVM_required()))
            CVR[1] |= 0x40;

        return callAC(cApdu);

    }

    /**
     * Computes the cryptogram and builds the GENERATE AC response. The CVR is first ANDed with the
     * profile mask for the selected AID. The cryptogram input is then the first 29 command data
     * bytes, the AIP, the ATC and the CVR; with a two-byte AIP and ATC and a six-byte CVR that is
     * 39 bytes. The UMD-key result becomes the application cryptogram, and the MD-key result feeds
     * the issuer application data.
     */
    private RAPDU callAC(CAPDU cApdu) {

        byte[] cvr_MaskAnd;

        if (CL.isAlternateAID())
            cvr_MaskAnd = profile.getDataCL().getAlternate().getCVR_MaskAnd();
        else
            cvr_MaskAnd = profile.getDataCL().getCVR_MaskAnd();

        // The mask is applied byte by byte over its own length, so it must be no longer than the
        // six-byte CVR. Masking before the input is built means cleared bits never reach the
        // cryptogram or the IAD.
        for (int i=0; i<cvr_MaskAnd.length; i++)
            CVR[i] &= cvr_MaskAnd[i];

        byte[] capduData = cApdu.getData();
        byte[] acData =
                new ByteBuffer().
                append(Arrays.copyOfRange(capduData, 0, 29)).
                append(CL.getAIP()).
                append(credentials.getATC()).
                append(CVR).
                getBytes();

        byte[] authenticationCode;
        try {
            // The result under the UMD session key is the cryptogram stored both in the output and
            // in the transaction context later passed to the listener.
            authenticationCode = computeAC(acData, credentials.getUMD_SessionKey());
        } catch (CryptoException e) {
            log(e);
            return cancelPayment(SW_UNKNOWN);
        }

        if (!CL.getCryptoOut().setApplicationCryptogram(authenticationCode).isOK())
            return cancelPayment(SW_UNKNOWN);
        if (!CL.getTrxContext().setApplicationCryptogram(authenticationCode).isOK())
            return cancelPayment(SW_UNKNOWN);

        try {
            // Reuses authenticationCode for the result under the MD session key; only its first
            // five bytes are kept, at IAD offset 11.
            authenticationCode = computeAC(acData, credentials.getMD_SessionKey());
        } catch (CryptoException e) {
            log(e);
            return cancelPayment(SW_UNKNOWN);
        }

        // CVR is 6 bytes, prepareCVR ensures that
        System.arraycopy(CVR, 0, CL.getCryptoOut().getIssuerApplicationData(), 2, CVR.length);

        // IAD bytes 8 and 9 take command data bytes 30..31 when bytes 32..39 are all zero, else
        // bytes 32..33. The writes go into the array returned by getIssuerApplicationData, which
        // therefore needs at least 16 bytes to cover offsets 2..15 and the last byte.
        byte[] tempBytes
                = Arrays.equals(Arrays.copyOfRange(capduData, 32, 40), HexString.parseHexString("0000000000000000"))
                ? Arrays.copyOfRange(capduData, 30, 32)
                : Arrays.copyOfRange(capduData, 32, 34);

        System.arraycopy(
                tempBytes,
                0,
                CL.getCryptoOut().getIssuerApplicationData(),
                8,
                tempBytes.length
        );

        tempBytes = CL.getCryptoOut().getIssuerApplicationData();
        System.arraycopy(authenticationCode, 0, tempBytes, 11, 5);
        // The final IAD byte is forced to 0xFF after the MD bytes are placed.
        tempBytes[tempBytes.length-1] = (byte) 0xFF;

        // The CDA branch signs the data instead of sending 9F26; the other branch returns the
        // cryptogram in clear inside template 77.
        if (ByteUtils.checkBitsAll(CVR[1], 7))
            return callCDA(cApdu);
        else {
            // The template is completed and the listener notified before cancelPayment, because
            // cancelPayment sets CL to null and both steps read CL.
            TlvObject to_77 = new TlvObject(TAG_RESPONSE_MESSAGE_TEMPLATE);
            try {
                to_77.addChild(new TlvObject(TAG_CID, CL.getCryptoOut().getCID()));
                to_77.addChild(new TlvObject(TAG_ATC, CL.getCryptoOut().getATC()));
                to_77.addChild(new TlvObject(TAG_APPLICATION_CRYPTOGRAM, CL.getCryptoOut().getApplicationCryptogram()));
                to_77.addChild(new TlvObject(TAG_ISSUER_APPLICATION_DATA, CL.getCryptoOut().getIssuerApplicationData()));
                if (CL.getPOSCII()!=null)
                    to_77.addChild(new TlvObject(TAG_POSCII, CL.getPOSCII()));
            } catch (TlvException e) {
                log(e);
                return cancelPayment(SW_UNKNOWN);
            }
            CL.getListener().notifyContactlessTransaction(CL.getTrxContext());
            // Ends the session: the credentials are erased, CL is dropped and the state returns to
            // INITIALIZED, so credentials and CL are gone for any further command.
            cancelPayment();
            return RAPDU.makeInstance(to_77.toArray());
        }
    }

    /**
     * Marks the outcome as an ARQC with CVR byte 0 bits 0xA0 and CID 80, then computes it in
     * callAC. CVR byte 1 bit 0x40 is set when ByteUtils.checkBitsAll reports P1 bit 5.
     */
    private RAPDU callARQC(CAPDU cApdu) {

        CVR[0] |= (byte)0xA0;
        if (!CL.getCryptoOut().setCID(HexString.parseHexString("80")).isOK())
            return cancelPayment(SW_UNKNOWN);
        if (!CL.getTrxContext().setCID(HexString.parseHexString("80")).isOK())
            return cancelPayment(SW_UNKNOWN);

        if (ByteUtils.checkBitsAll(cApdu.getP1(), 5))
            CVR[1] |= 0x40;

        return callAC(cApdu);

    }

    /**
     * Produces the signed response. It hashes the PDOL values, the full command data and the CID,
     * ATC, IAD and optional POSCII TLVs. It then packs the IDN, CID, cryptogram and that hash into
     * the ICC dynamic data and has computeSignedDynamicApplicationData sign it with the profile's
     * ICC key. The cryptogram leaves the card only inside 9F4B.
     */
    private RAPDU callCDA(CAPDU cApdu) {

        ByteBuffer to_80 = new ByteBuffer();
        // PDOL values come from GPO: none for two-byte GPO data, one byte for three, eleven for
        // thirteen. They lead the hash input.
        if (CL.getPDOL_Values()!=null)
            to_80.append(CL.getPDOL_Values());
        byte[] capduData = cApdu.getData();

        try {
            to_80.
                    append(capduData).
                    append(new TlvObject(TAG_CID, CL.getCryptoOut().getCID()).toArray()).
                    append(new TlvObject(TAG_ATC, CL.getCryptoOut().getATC()).toArray()).
                    append(new TlvObject(TAG_ISSUER_APPLICATION_DATA, CL.getCryptoOut().getIssuerApplicationData()).toArray());
            if (CL.getPOSCII()!=null)
                to_80.append(new TlvObject(TAG_POSCII, CL.getPOSCII()).toArray());
        } catch (TlvException e) {
            log(e);
            return cancelPayment(SW_UNKNOWN);
        }

        byte[] hash = computeHash(to_80.getBytes());

        byte[] iccDynamicData =
                new ByteBuffer().
                append(SIZE_IDN_FOR_ICC_DYNAMIC_DATA).
                append(Arrays.copyOfRange(credentials.getIDN(), 0, SIZE_IDN_FOR_ICC_DYNAMIC_DATA)).
                append(CL.getCryptoOut().getCID()).
                append(CL.getCryptoOut().getApplicationCryptogram()).
                append(hash).
                getBytes();

        // padding
        byte[] padding = new byte[profile.getDataCL().getICC_Key().getLength() - 63];
        // With key length K, digSignatureData is 3 bytes, plus the ICC dynamic data, plus K - 63
        // bytes of padding, plus the four-byte unpredictable number. If computeHash gives 20 bytes
        // and CID and cryptogram are 1 and 8 bytes, the dynamic data is 38 bytes and the total is
        // K - 18. K below 63 makes the padding size negative and throws.
        Arrays.fill(padding, PADDING_BYTE);

        // Layout: format 05, hash indicator 01, dynamic data length, dynamic data, padding, then
        // the unpredictable number from the transaction context.
        byte[] digSignatureData =
                new ByteBuffer().
                append(SIGNED_DATA_FORMAT).
                append(HASH_ALGORITHM_INDICATOR).
                append((byte) iccDynamicData.length).
                append(iccDynamicData).
                append(padding).
                append(CL.getTrxContext().getUnpredictableNumber()).
                getBytes();

        byte[] signedDynamicApplicationData;
        try {
            // Any exception from signing, not just CryptoException, cancels the payment with 6F00.
            signedDynamicApplicationData = computeSignedDynamicApplicationData(digSignatureData);
        } catch (Exception e) {
            log(e);
            return cancelPayment(SW_UNKNOWN);
        }

        TlvObject to_77 = new TlvObject(TAG_RESPONSE_MESSAGE_TEMPLATE);
        try {
            to_77.addChild(new TlvObject(TAG_CID, CL.getCryptoOut().getCID()));
            to_77.addChild(new TlvObject(TAG_ATC, CL.getCryptoOut().getATC()));
            to_77.addChild(new TlvObject(TAG_SIGNED_DYNAMIC_APPLICATION_DATA, signedDynamicApplicationData));
            to_77.addChild(new TlvObject(TAG_ISSUER_APPLICATION_DATA, CL.getCryptoOut().getIssuerApplicationData()));
            if (CL.getPOSCII()!=null)
                to_77.addChild(new TlvObject(TAG_POSCII, CL.getPOSCII()));
        } catch (TlvException e) {
            log(e);
            return cancelPayment(SW_UNKNOWN);
        }
        CL.getListener().notifyContactlessTransaction(CL.getTrxContext());
        cancelPayment();
        return RAPDU.makeInstance(to_77.toArray());
    }

    /**
     * Card risk management for GENERATE AC. A requested AAC, or a CVR decline match, declines at
     * once. With CVM entered, or with neither a marked CVM result in the data nor a required CVM,
     * the result is MCHIP_COMPLETED: an ARQC if online is allowed, else an AAC with POSCII 000000.
     * Otherwise it is a first tap through callCRMMC_4_8.
     */
    private RAPDU callCRMMC(CAPDU cApdu) {

        RAPDU response;

        if (getCryptogramTypeFromReferenceControlParameter(cApdu.getP1())!=CRYPTOGRAM_TYPE_AAC) {
            byte[] ciacDecline;
            if (CL.isAlternateAID())
                ciacDecline = profile.getDataCL().getAlternate().getCIAC_Decline();
            else
                ciacDecline = profile.getDataCL().getCIAC_Decline();
            // Declines when any of CVR bytes 3, 4 and 5 shares at least one bit with its
            // CIAC decline byte; otherwise it falls through to the CVM checks.
            if ((CVR[3] & ciacDecline[0] & (byte)0xFF) != 0 || (CVR[4] & ciacDecline[1] & (byte)0xFF) != 0
                 || (CVR[5] & ciacDecline[2] & (byte)0xFF) != 0) {
                response = callCRMMC_4_2(cApdu);
            } else if (CVM_Entered) {
                if (!CL.getTrxContext().setResult(ContactlessTransactionContextType.MCHIP_COMPLETED).isOK()) {
                    response = cancelPayment(SW_UNKNOWN);
                } else {
                    if (CL.isOnlineAllowed()) {
                        response = callARQC(cApdu);
                    } else {
                        if (!CL.setPOSCII(HexString.parseHexString("000000")).isOK()) {
                            response = cancelPayment(SW_UNKNOWN);
                        } else {
                            response = callAAC(cApdu);
                        }
                    }
                }
            } else {
                byte[] capduData = cApdu.getData();
                // Low six bits of command data byte 40 equal to 01 or 04, together with byte 42
                // equal to 02, set CVR byte 3 bit 01 and take the first-tap path; for example byte
                // 40 0x41 masks to 0x01.
                if (((((capduData[40] & (byte)0x3F) == (byte)0x01) || ((capduData[40] & (byte)0x3F) == (byte)0x04))
                        && capduData[42] == (byte)0x02)) {
                    CVR[3] |= 0x01;
                    response = callCRMMC_4_8(cApdu);
                } else {
                    if (CL.isCVM_required()) {
                        response = callCRMMC_4_8(cApdu);
                    } else {
                        if (!CL.getTrxContext().setResult(ContactlessTransactionContextType.MCHIP_COMPLETED).isOK()) {
                            response = cancelPayment(SW_UNKNOWN);
                        } else {
                            if (CL.isOnlineAllowed()) {
                                response = callARQC(cApdu);
                            } else {
                                if (!CL.setPOSCII(HexString.parseHexString("000000")).isOK()) {
                                    response = cancelPayment(SW_UNKNOWN);
                                } else {
                                    response = callAAC(cApdu);
                                }
                            }
                        }
                    }
                }
            }
        } else
            response = callCRMMC_4_2(cApdu);

        return response;

    }

    /**
     * Declines as MCHIP_COMPLETED with an all-zero POSCII and an AAC; a failing setter cancels
     * with 6F00 instead.
     */
    private RAPDU callCRMMC_4_2(CAPDU cApdu) {

        RAPDU response;

        if (!CL.getTrxContext().setResult(ContactlessTransactionContextType.MCHIP_COMPLETED).isOK())
            response = cancelPayment(SW_UNKNOWN);
        else {
            if (!CL.setPOSCII(HexString.parseHexString("000000")).isOK())
                response = cancelPayment(SW_UNKNOWN);
            else
                response = callAAC(cApdu);
        }

        return response;

    }

    /**
     * First-tap decline: sets CVR byte 5 bit 0x80, result MCHIP_FIRST_TAP and POSCII 000100, then
     * returns an AAC, so the terminal gets a declined cryptogram along with those POSCII bits.
     */
    private RAPDU callCRMMC_4_8(CAPDU cApdu) {

        RAPDU response;

        CVR[5] |= (byte)0x80;

        if (!CL.getTrxContext().setResult(ContactlessTransactionContextType.MCHIP_FIRST_TAP).isOK())
            response = cancelPayment(SW_UNKNOWN);
        else {
            if (!CL.setPOSCII(HexString.parseHexString("000100")).isOK())
                response = cancelPayment(SW_UNKNOWN);
            else
                response = callAAC(cApdu);
        }

        return response;

    }

    /**
     * Risk management for CCC. The two-byte CIAC-on-PPMS value is tested against 0x200 when the
     * CRM country code equals command data bytes 13..14, and against 0x400 otherwise. For example
     * 0x0600 has both bits and declines either way, while 0x0200 declines only on a country match.
     * Without a decline, CVM entered or bit 0x02 clear in data byte 4 completes the transaction,
     * online if allowed. Otherwise it is a first tap with POSCII byte 1 bit 0x01 and a decline.
     */
    private RAPDU callCRMMS(CAPDU cApdu) {

        RAPDU response;

        byte[] capduData = cApdu.getData();

        short ciacPPMS_Decline = ByteArrayUtils.toShort(
                profile.getDataCL().getCIAC_DeclineOnPPMS()[0],
                profile.getDataCL().getCIAC_DeclineOnPPMS()[1]
        );

        int mask =
                Arrays.equals(
                        profile.getDataCRM().getCRM_ContryCode(),
                        Arrays.copyOfRange(capduData, 13, 15)
                )
                ? 0x200 : 0x400;

        if ((ciacPPMS_Decline & mask) == mask) {
            if (!CL.getTrxContext().setResult(ContactlessTransactionContextType.MAGSTRIPE_COMPLETED).isOK())
                response = cancelPayment(SW_UNKNOWN);
            else
                response = callDeclineMS(cApdu);
        } else {
            if (CVM_Entered || (capduData[4] & 0x02) != 0x02) {
                if (!CL.getTrxContext().setResult(ContactlessTransactionContextType.MAGSTRIPE_COMPLETED).isOK())
                    response = cancelPayment(SW_UNKNOWN);
                else if (CL.isOnlineAllowed())
                    response = callOnline(cApdu);
                else
                    response = callDeclineMS(cApdu);
            } else {
                if (!CL.getTrxContext().setResult(ContactlessTransactionContextType.MAGSTRIPE_FIRST_TAP).isOK())
                    response = cancelPayment(SW_UNKNOWN);
                else {
                    // Sets the bit in the array returned by getPOSCII, which processCCC filled
                    // before contextCheckMS; callDeclineMS then puts that array in the response.
                    CL.getPOSCII()[1] |= 0x01;
                    response = callDeclineMS(cApdu);
                }
            }
        }

        return response;
    }

    /**
     * Ends a CCC without a CVC3: sets CID 00, notifies the listener and ends the payment. If
     * ByteUtils.checkBitsAll reports bit 1 of command data byte 4, the answer is template 77 with
     * the credentials' ATC and the POSCII; otherwise it is 6982 with no data.
     */
    private RAPDU callDeclineMS(CAPDU cApdu) {

        RAPDU response;

        if (!CL.getTrxContext().setCID(HexString.parseHexString("00")).isOK())
            response = cancelPayment(SW_UNKNOWN);
        else {
            if (ByteUtils.checkBitsAll(cApdu.getData()[4], 1)) {
                TlvObject to_77 = new TlvObject(TAG_RESPONSE_MESSAGE_TEMPLATE);
                try {
                    to_77.addChild(new TlvObject(TAG_ATC, credentials.getATC()));
                    to_77.addChild(new TlvObject(TAG_POSCII, CL.getPOSCII()));
                } catch (TlvException e) {
                    log(e);
                    return cancelPayment(SW_UNKNOWN);
                }
                CL.getListener().notifyContactlessTransaction(CL.getTrxContext());
                cancelPayment();
                response = RAPDU.makeInstance(to_77.toArray());
            } else {
                CL.getListener().notifyContactlessTransaction(CL.getTrxContext());
                cancelPayment();
                response = RAPDU.makeInstance(SW_SECURITY_STATUS_NOT_SATISFIED);
            }
        }

        return response;
    }

    /**
     * Online CCC answer. The input is the profile's PIN IV for track 2, the first four command
     * data bytes and the ATC, encrypted with triple DES under both session keys. The returned ATC
     * value comes from bytes 0..1 of the MD result, and the CVC3 from bytes 6..7 of the UMD
     * result. Each is read as an unsigned number and reduced modulo 1000.
     */
    private RAPDU callOnline(CAPDU cApdu) {

        RAPDU response;

        if (!CL.getTrxContext().setCID(new byte[] { (byte) 0x80 }).isOK())
            response = cancelPayment(SW_UNKNOWN);
        else {
            byte[] capduData = cApdu.getData();

            byte[] input =
                    new ByteBuffer().
                            append(profile.getDataCL().getPIN_IV_CVC3_Track2()).
                            append(Arrays.copyOfRange(capduData, 0, 4)).
                            append(credentials.getATC()).
                            getBytes();

            byte[] encryptedUDOL_2AC, encryptedUDOL_2C;

            try {
                encryptedUDOL_2AC = computeDES3(input, credentials.getUMD_SessionKey());
                encryptedUDOL_2C = computeDES3(input, credentials.getMD_SessionKey());
            } catch (CryptoException e) {
                log(e);
                return cancelPayment(SW_UNKNOWN);
            }

            // Example: ATC bytes 01 23 read as the binary value 291, giving tens digit 9 and units
            // digit 1. An MD result starting 01 C8 gives 456, which becomes 9456 and is sent as 24
            // F0.
            int tempStartL_2C = ByteArrayUtils.toShort(encryptedUDOL_2C[0], encryptedUDOL_2C[1]) & 0xFFFF;
            int tempHashL_2AC = ByteArrayUtils.toShort(encryptedUDOL_2AC[6], encryptedUDOL_2AC[7]) & 0xFFFF;
            int tempATC = ByteArrayUtils.toShort(credentials.getATC()[0], credentials.getATC()[1]) & 0xFFFF;

            tempStartL_2C %= 1000;
            tempHashL_2AC %= 1000;

            // last two ATC digits become the thousands digit of each value
            tempStartL_2C += (tempATC % 100)/10*1000;
            tempHashL_2AC += (tempATC % 100)%10*1000;

            byte[] atcValue = { (byte) (tempStartL_2C >> 8 & 0xFF), (byte) (tempStartL_2C & 0xFF) };
            byte[] cvc3 = { (byte) (tempHashL_2AC >> 8 & 0xFF), (byte) (tempHashL_2AC & 0xFF) };

            // The transaction context's cryptogram is the CVC3, the derived ATC value and four
            // zero bytes, eight bytes in all.
            byte[] applicationCryptogram =
                    new ByteBuffer().
                    append(cvc3).
                    append(atcValue).
                            append(HexString.parseHexString("00000000")).
                            getBytes();

            if (!CL.getTrxContext().setApplicationCryptogram(applicationCryptogram).isOK())
                response = cancelPayment(SW_UNKNOWN);
            else {

                TlvObject to_77 = new TlvObject(TAG_RESPONSE_MESSAGE_TEMPLATE);
                try {
                    // Both CVC3 tags carry the same value, and 9F36 carries the derived ATC value
                    // rather than the credentials' ATC.
                    to_77.addChild(new TlvObject(TAG_CVC3_TRACK2, cvc3));
                    to_77.addChild(new TlvObject(TAG_CVC3_TRACK1, cvc3));
                    to_77.addChild(new TlvObject(TAG_ATC, atcValue));
                    if (ByteUtils.checkBitsAll(capduData[4], 1))
                        to_77.addChild(new TlvObject(TAG_POSCII, CL.getPOSCII()));
                } catch (TlvException e) {
                    log(e);
                    return cancelPayment(SW_UNKNOWN);
                }
                CL.getListener().notifyContactlessTransaction(CL.getTrxContext());
                cancelPayment();

                response = RAPDU.makeInstance(to_77.toArray());

            }

        }

        return response;
    }

    /**
     * Ends the payment only while in a CL_ state, and there a failing cancelPayment replaces the
     * given status word with 6F00. Outside those states the status word is returned and nothing
     * changes.
     */
    private RAPDU cancelPayment(short sw) {
        return
                isCL_READY() && !cancelPayment().isOK()
                ? RAPDU.makeInstance(SW_UNKNOWN)
                : RAPDU.makeInstance(sw);
    }

    private ReturnCode checkAllowAction(Action action) {
        return !state.getActions().contains(action) ? ReturnCode.ERROR_ACTION_NOT_ALLOWED_IN_CURRENT_STATE : ReturnCode.OK;
    }

    private ReturnCode checkAllowChangeToState(State newState) {
        return !STATE_MACHINE.get(state).contains(newState) ? ReturnCode.ERROR_STATE : ReturnCode.OK;
    }

    /**
     * A low nibble of 3 or 6 makes the caller refuse the command; for example 0x26 and 0x13 are
     * refused and 0x22 is accepted.
     */
    private boolean checkTerminalTypeOfflineOnly(byte terminalType) {
        terminalType &= 0x0F;
        return terminalType == 0x03 || terminalType == 0x06;
    }

    /**
     * Wrappers over the Crypto set by setCrypto; startContactlessPayment refuses to start without
     * one.
     */
    private byte[] computeAC(byte[] acData, byte[] enkac) throws CryptoException {
        return crypto.computeAC(acData, enkac);
    }

    /**
     * encryptDESede takes the key first, so the argument order is swapped here.
     */
    private byte[] computeDES3(byte[] data, byte[] key) throws CryptoException {
        return crypto.encryptDESede(key, data);
    }

    private byte[] computeHash(byte[] bytes) {
        return crypto.computeHash(bytes);
    }

    /**
     * Hashes the whole input, then truncates or zero-pads it to the ICC key length minus 22 bytes
     * and frames it as 6A, input, hash, BC before signing. With a 20-byte hash the framed block is
     * exactly the key length. The cut then drops the last four bytes of the callCDA input, the
     * unpredictable number, which stays covered by the hash.
     */
    private byte[] computeSignedDynamicApplicationData(byte[] signedDataInput) throws CryptoException {
        byte[] hash = computeHash(signedDataInput);
        byte[] input = Arrays.copyOf(
                signedDataInput,
                profile.getDataCL().getICC_Key().getLength()-SIZE_DATA_CCC
        );
        input =
                new ByteBuffer().append(SIGNATURE_HEADER_BYTE).append(input).append(hash).append(SIGNATURE_TRAILER_BYTE).getBytes();
        return profile.getDataCL().getICC_Key().sign(input);
    }

    /**
     * Context check for GENERATE AC. A zero amount with one of the listed codes in data bytes
     * 43..44 ends as UNSUPPORTED_TRANSIT with an all-zero POSCII and an AAC. Otherwise, when a
     * balance is set, the payment reaches risk management only if the currency matches and the
     * amount is equal to the balance, or below it when exact mode is off. All other cases are
     * CONTEXT_CONFLICT with POSCII 000800 and an AAC.
     */
    private RAPDU contextCheckMC(CAPDU cApdu) {

        byte[] capduData = cApdu.getData();

        if (ByteArrayUtils.toBCDLong(CL.getTrxContext().getAmount())==0) {
            // transit merchant category codes
            short terminalTrx = ByteArrayUtils.toShort(capduData[43], capduData[44]);
            if (terminalTrx==(short)0x4111 || terminalTrx==(short)0x4131
                    || terminalTrx==(short)0x4784 || terminalTrx==(short)0x7523) {
                CL.getTrxContext().setResult(ContactlessTransactionContextType.UNSUPPORTED_TRANSIT);
                return
                        !CL.setPOSCII(new byte[3]).isOK()
                        ? cancelPayment(SW_UNKNOWN)
                        : callAAC(cApdu);
            }
        }

        RAPDU response;

        if (CL.getBlAmount()==null)
            response = callCRMMC(cApdu);
        else {
            if (Arrays.equals(CL.getBlCurrency(), CL.getTrxContext().getCurrencyCode())) {
                long trxAmount = ByteArrayUtils.toBCDLong(CL.getTrxContext().getAmount());
                long blAmount = ByteArrayUtils.toBCDLong(CL.getBlAmount());
                // Example with balance 1000: amount 999 passes unless exact mode is on, 1000
                // always passes and 1001 always conflicts. A currency mismatch conflicts whatever
                // the amount.
                if ((!CL.isBlExactAmount() && trxAmount < blAmount) || trxAmount==blAmount)
                    return callCRMMC(cApdu);
            }
            // Either setter failing cancels with 6F00; the AAC is computed only after both
            // succeed.
            response =
                    !CL.getTrxContext().setResult(ContactlessTransactionContextType.CONTEXT_CONFLICT).isOK()
                    ? cancelPayment(SW_UNKNOWN)
                    : !CL.setPOSCII(HexString.parseHexString("000800")).isOK()
                    ? cancelPayment(SW_UNKNOWN)
                    : callAAC(cApdu);
        }

        return response;

    }

    /**
     * Same checks for CCC, with the codes in data bytes 19..20 and declines through callDeclineMS.
     * A context conflict sets POSCII byte 1 bit 0x08 instead of replacing the POSCII.
     */
    private RAPDU contextCheckMS(CAPDU cApdu) {

        byte[] capduData = cApdu.getData();

        if (ByteArrayUtils.toBCDLong(CL.getTrxContext().getAmount())==0) {
            // transit merchant category codes
            short terminalTrx = ByteArrayUtils.toShort(capduData[19], capduData[20]);
            if (terminalTrx==(short)0x4111 || terminalTrx==(short)0x4131
                    || terminalTrx==(short)0x4784 || terminalTrx==(short)0x7523) {
                return
                        !CL.getTrxContext().setResult(ContactlessTransactionContextType.UNSUPPORTED_TRANSIT).isOK()
                        ? cancelPayment(SW_UNKNOWN)
                        : callDeclineMS(cApdu);
            }
        }

        RAPDU response;

        if (CL.getBlAmount()==null)
            response = callCRMMS(cApdu);
        else {
            if (Arrays.equals(CL.getBlCurrency(), CL.getTrxContext().getCurrencyCode())) {
                long trxAmount = ByteArrayUtils.toBCDLong(CL.getTrxContext().getAmount());
                long blAmount = ByteArrayUtils.toBCDLong(CL.getBlAmount());
                if ((!CL.isBlExactAmount() && trxAmount < blAmount) || trxAmount==blAmount)
                    return callCRMMS(cApdu);
            }
            if (!CL.getTrxContext().setResult(ContactlessTransactionContextType.CONTEXT_CONFLICT).isOK())
                response = cancelPayment(SW_UNKNOWN);
            else {
                CL.getPOSCII()[1] |= 0x08;
                response = callDeclineMS(cApdu);
            }
        }

        return response;

    }

    /**
     * Replaces each present key, the IDN and the ATC with a new all-zero array through the
     * setters; fields that are already null stay null.
     */
    private void eraseCredentials() {
        if (credentials!=null) {
            if (credentials.getUMD_SessionKey()!=null)
                credentials.setUMD_SessionKey(new byte[16]);
            if (credentials.getMD_SessionKey()!=null)
                credentials.setMD_SessionKey(new byte[16]);
            if (credentials.getIDN()!=null)
                credentials.setIDN(new byte[16]);
            if (credentials.getATC()!=null)
                credentials.setATC(new byte[2]);
        }
    }

    /**
     * Keeps P1's top two bits. 0x00 is the AAC type and 0xC0 is rejected, while 0x40 and 0x80 both
     * go through the CIAC and CVM checks in callCRMMC.
     */
    private byte getCryptogramTypeFromReferenceControlParameter(byte p1) {
        return (byte) (p1 & (byte) 0xC0);
    }

    /**
     * True in the three states of a started contactless payment, where cancelPayment(short) ends
     * the payment.
     */
    private boolean isCL_READY() {
        return state == State.CL_NOT_SELECTED || state == State.CL_SELECTED || state == State.CL_INITIATED;
    }

    private void log(Throwable e) {
        if (logger != null)
            logger.log(e);
    }

    /**
     * Gives each payment a fresh all-zero CVR, with byte 1 seeded from the low two bits of profile
     * IAD byte 3; for example 0x07 there gives 0x03.
     */
    private void prepareCVR() {
        CVR = new byte[6];
        CVR[1] = (byte) (profile.getDataCL().getIssuerApplicationData()[3] & 0x03);
    }

    /**
     * Routes by CLA, then by INS; a null command answers 6D00.
     */
    private RAPDU processAPDU(CAPDU cApdu) {

        RAPDU response;

        if (cApdu==null)
            response = RAPDU.makeInstance(SW_INS_NOT_SUPPORTED);
        else {

            switch (cApdu.getCla()) {
                case CLA_GP:
                    switch (cApdu.getIns()) {
                        case INS_GPO: response = processGPO(cApdu); break;
                        case INS_GENERATE_AC: response = processGenerateAC(cApdu); break;
                        case INS_CCC: response = processCCC(cApdu); break;
                        default: response = RAPDU.makeInstance(SW_INS_NOT_SUPPORTED);
                    }
                    break;
                case CLA_ISO7816:
                    switch (cApdu.getIns()) {
                        case INS_SELECT: response = processSelect(cApdu); break;
                        case INS_READ_RECORD: response = processReadRecord(cApdu); break;
                        default: response = RAPDU.makeInstance(SW_INS_NOT_SUPPORTED);
                    }
                    break;
                default:
                    response = RAPDU.makeInstance(SW_CLA_NOT_SUPPORTED);
            }
        }

        return response;

    }

    /**
     * Checks the CDOL related data against the additional check table and marks the result in the CVR.
     *
     * @param capduData - APDU data.
     */
    private void processAddCheckTable(byte[] capduData) {

        byte[] additionalCheckTable = profile.getDataCRM().getAdditionalCheckTable();

        if (additionalCheckTable == null) {
            // do nothing
        } else {

            int cdolRelated_DataL = getCDOLRelatedDataLength();

            // Table header: offset into the command data, compared length and entry count; entries
            // start at table byte 3, and the first one holds the mask. The check is skipped for a
            // zero offset or length, fewer than 2 entries, more than 15 entry bytes, or a field
            // ending past the CDOL length. A match sets CVR byte 5 bit 02, no match bit 01.
            byte tagOffset     =          additionalCheckTable[0];
            byte tagLength     =          additionalCheckTable[1];
            byte numberIndexes =          additionalCheckTable[2];
            byte mask          = (byte) (additionalCheckTable[3] & (byte) 0xFF);

            if (tagOffset==0x00 || (cdolRelated_DataL < tagOffset+tagLength-1) || (15 < tagLength*numberIndexes)
                    || tagLength==0x00 || numberIndexes < 0x02) {
                // do nothing
            } else {
                // Example: offset 5, length 2 and count 3 compare command bytes 4..5, ANDed with
                // table byte 3, against table bytes 5..6 and 7..8. The offset counts from 1.
                byte[] cdolRelated_Data = Arrays.copyOfRange(capduData, tagOffset-1, tagOffset-1+tagLength);
                for (int i=0; i<cdolRelated_Data.length; i++)
                    cdolRelated_Data[i] &= mask;
                boolean found = false;
                for (int i=2; i<=numberIndexes; i++) {
                    byte[] idxData = Arrays.copyOfRange(additionalCheckTable, (i-1)*tagLength+3, i*tagLength+3);
                    if (Arrays.equals(cdolRelated_Data, idxData)) {
                        CVR[5] |= 0x02;
                        found = true;
                        break;
                    }
                }
                if (!found)
                    CVR[5] |= 0x01;
            }
        }

    }

    /**
     * CCC command. It is rejected before parsing when not allowed in the state, unsupported by the
     * profile, sent with wrong P1/P2, not 22 bytes long or carrying an offline-only terminal type
     * in byte 21. Each rejection goes through cancelPayment(short). The data gives the UN at 0..3,
     * amount at 5..10, currency at 11..12, type at 15 and date at 16..18. The POSCII starts at
     * 001000 with CVM entered, else 000000.
     */
    private RAPDU processCCC(CAPDU cApdu) {

        RAPDU response;

        if (!checkAllowAction(Action.CCC).isOK())
            response = cancelPayment(SW_CONDITIONS_NOT_SATISFIED);
        else if (!profile.getDataCL().isSupportMS())
            response = cancelPayment(SW_CONDITIONS_NOT_SATISFIED);
        else if (cApdu.getP1()!=P1_CCC || cApdu.getP2()!=P2_CCC)
            response = cancelPayment(SW_INCORRECT_P1P2);
        else {

            byte[] capduData = cApdu.getData();

            if (capduData.length != SIZE_DATA_CCC)
                response = cancelPayment(SW_WRONG_LENGTH);
            else if (checkTerminalTypeOfflineOnly(capduData[21]))
                response = cancelPayment(SW_CONDITIONS_NOT_SATISFIED);
            else {

                ContactlessTransactionContext context = new ContactlessTransactionContext();
                if (!context.setATC(credentials.getATC()).isOK())
                    response = cancelPayment(SW_DATA_INVALID);
                else if (!context.setAmount(Arrays.copyOfRange(capduData, 5, 11)).isOK())
                    response = cancelPayment(SW_DATA_INVALID);
                else if (!context.setCurrencyCode(Arrays.copyOfRange(capduData, 11, 13)).isOK())
                    response = cancelPayment(SW_DATA_INVALID);
                else if (!context.setTrxDate(Arrays.copyOfRange(capduData, 16, 19)).isOK())
                    response = cancelPayment(SW_DATA_INVALID);
                else if (!context.setTrxType(Arrays.copyOfRange(capduData, 15, 16)).isOK())
                    response = cancelPayment(SW_DATA_INVALID);
                else if (!context.setUnpredictableNumber(Arrays.copyOfRange(capduData, 0, 4)).isOK())
                    response = cancelPayment(SW_DATA_INVALID);
                else if (!CL.setTrxContext(context).isOK())
                    response = cancelPayment(SW_UNKNOWN);
                else {
                    byte[] d25Data = CVM_Entered ? HexString.parseHexString("001000") : HexString.parseHexString("000000");
                    if (!CL.setPOSCII(d25Data).isOK())
                        response = cancelPayment(SW_UNKNOWN);
                    else
                        response = contextCheckMS(cApdu);
                }
            }

        }

        return response;

    }

    /**
     * GPO. Accepts command data of 2, 3 or 13 bytes. The 3- and 13-byte forms must start with 83
     * 01 or 83 0B and end with a terminal type that is not offline-only. The AIP is bytes 4..5 of
     * the selected AID's GPO response. Unlike GENERATE AC and CCC, failures return a status word
     * without ending the payment.
     */
    private RAPDU processGPO(CAPDU capdu) {

        RAPDU response;

        if (!checkAllowAction(Action.GPO).isOK())
            response = RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
        else if (capdu.getP1()!=P_DEFAULT || capdu.getP2()!=P_DEFAULT)
            response = RAPDU.makeInstance(SW_INCORRECT_P1P2);
        else {
            byte[] cData = capdu.getData();
            if (cData.length==2) {
                byte[] alternativeAIP;
                if (CL.isAlternateAID()) {
                    if (profile.getDataCL().getAlternate().getGPO_Response() == null)
                        return RAPDU.makeInstance(SW_UNKNOWN);
                    else
                        alternativeAIP = Arrays.copyOfRange(profile.getDataCL().getAlternate().getGPO_Response(), 4, 6);
                } else {
                    if (profile.getDataCL().getGPO_Response() == null)
                        return RAPDU.makeInstance(SW_UNKNOWN);
                    else
                        alternativeAIP = Arrays.copyOfRange(profile.getDataCL().getGPO_Response(), 4, 6);
                }
                if (!CL.setAIP(alternativeAIP).isOK())
                    return RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
            } else if (cData.length==3) {
                if (cData[0]!=(byte) 0x83 || cData[1]!=0x01)
                    return RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
                else if (checkTerminalTypeOfflineOnly(cData[2]))
                    return RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
                else {
                    byte[] alternativeAIP;
                    if (CL.isAlternateAID()) {
                        if (profile.getDataCL().getAlternate().getGPO_Response() == null)
                            return RAPDU.makeInstance(SW_UNKNOWN);
                        else
                            alternativeAIP = Arrays.copyOfRange(profile.getDataCL().getAlternate().getGPO_Response(), 4, 6);
                    } else {
                        if (profile.getDataCL().getGPO_Response() == null)
                            return RAPDU.makeInstance(SW_UNKNOWN);
                        else
                            alternativeAIP = Arrays.copyOfRange(profile.getDataCL().getGPO_Response(), 4, 6);
                    }
                    if (!CL.setAIP(alternativeAIP).isOK())
                        return RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
                    else
                        CL.setPDOL_Values(Arrays.copyOfRange(cData, 2, 3));
                }
            } else if (cData.length==13) {
                if (cData[0]!=(byte) 0x83 || cData[1]!=0x0B)
                    return RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
                else if (checkTerminalTypeOfflineOnly(cData[12]))
                    return RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
                else {
                    String tempS = HexString.hexify(Arrays.copyOfRange(cData, 2, 10));
                    String tempStr = HexString.hexify(Arrays.copyOfRange(cData, 10, 12));
                    byte[] alternativeAIP;
                    if(CL.isAlternateAID()){
                        if (profile.getDataCL().getAlternate().getGPO_Response()==null)
                            return RAPDU.makeInstance(SW_UNKNOWN);
                        else
                            alternativeAIP = Arrays.copyOfRange(profile.getDataCL().getAlternate().getGPO_Response(),4,6);
                    }
                    else{
                        if (profile.getDataCL().getGPO_Response()==null)
                            return RAPDU.makeInstance(SW_UNKNOWN);
                        else
                            alternativeAIP = Arrays.copyOfRange(profile.getDataCL().getGPO_Response(),4,6);
                    }
                    // When bytes 10..11 are 0840 or 0000 and bytes 2..9 are all zero, bit 0x80 of
                    // AIP byte 1 is cleared.
                    if ((tempStr.equals("0840") || tempStr.equals("0000")) &&
                            tempS.equals("0000000000000000")) {
                        if ((alternativeAIP[0] & (byte) 0x80) == (byte) 0x80)
                            alternativeAIP[0] = (alternativeAIP[0]);
                        if ((alternativeAIP[1] & 0x80) == 0x80)
                            alternativeAIP[1] &= (byte) 0x7F;
                    }
                    if (!CL.setAIP(alternativeAIP).isOK())
                        return RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
                    // All eleven bytes after the 83 0B header are kept as PDOL values for the CDA
                    // hash.
                    CL.setPDOL_Values(Arrays.copyOfRange(cData, 2, 13));
                }
            } else
                return RAPDU.makeInstance(SW_WRONG_LENGTH);

            // The state moves to CL_INITIATED before the response is built, and a refused move
            // answers 6985.
            if (!checkAllowChangeToState(State.CL_INITIATED).isOK())
                response = RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
            else if (!setState(State.CL_INITIATED).isOK())
                response = RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
            else {
                byte[] alternativeGPO_Resp;
                if (CL.isAlternateAID())
                    alternativeGPO_Resp = profile.getDataCL().getAlternate().getGPO_Response();
                else
                    alternativeGPO_Resp = profile.getDataCL().getGPO_Response();
                // The AIP, possibly altered above, is written back into bytes 4..5 of the array
                // returned by the profile getter before that array is sent.
                System.arraycopy(CL.getAIP(), 0, alternativeGPO_Resp, 4, CL.getAIP().length);
                response = RAPDU.makeInstance(alternativeGPO_Resp);
            }

        }

        return response;

    }

    /**
     * GENERATE AC. After the state, support, P2 and cryptogram type checks, the data must be at
     * least 45 bytes and exactly the CDOL1 length, with a terminal type in byte 29 that is not
     * offline-only. The data gives the amount at 0..5, currency at 19..20, date at 21..23, type at
     * 24 and UN at 25..28. A new cryptogram output takes the ATC and the profile IAD.
     */
    private RAPDU processGenerateAC(CAPDU cApdu) {

        RAPDU response;

        if (!checkAllowAction(Action.GENERATE_AC).isOK())
            response = cancelPayment(SW_CONDITIONS_NOT_SATISFIED);
        else if (!profile.getDataCL().isSupportMC())
            response = cancelPayment(SW_CONDITIONS_NOT_SATISFIED);
        else {
            byte cryptogramType = getCryptogramTypeFromReferenceControlParameter(cApdu.getP1());
            if (cApdu.getP2()!=(byte)0x00 || cryptogramType == CRYPTOGRAM_TYPE_RFU)
                response = cancelPayment(SW_INCORRECT_P1P2);
            else {

                byte[] capduData = cApdu.getData();

                if (capduData.length < 45 || capduData.length!=getCDOLRelatedDataLength())
                    response = cancelPayment(SW_WRONG_LENGTH);
                else if (checkTerminalTypeOfflineOnly(capduData[29]))
                    response = cancelPayment(SW_CONDITIONS_NOT_SATISFIED);
                else {

                    ContactlessTransactionContext context = new ContactlessTransactionContext();
                    if (!context.setATC(credentials.getATC()).isOK())
                        response = cancelPayment(SW_DATA_INVALID);
                    else if (!context.setAmount(Arrays.copyOfRange(capduData, 0, 6)).isOK())
                        response = cancelPayment(SW_DATA_INVALID);
                    else if (!context.setCurrencyCode(Arrays.copyOfRange(capduData, 19, 21)).isOK())
                        response = cancelPayment(SW_DATA_INVALID);
                    else if (!context.setTrxDate(Arrays.copyOfRange(capduData, 21, 24)).isOK())
                        response = cancelPayment(SW_DATA_INVALID);
                    else if (!context.setTrxType(Arrays.copyOfRange(capduData, 24, 25)).isOK())
                        response = cancelPayment(SW_DATA_INVALID);
                    else if (!context.setUnpredictableNumber(Arrays.copyOfRange(capduData, 25, 29)).isOK())
                        response = cancelPayment(SW_DATA_INVALID);
                    else if (!CL.setTrxContext(context).isOK())
                        response = cancelPayment(SW_UNKNOWN);
                    else {

                        CryptogramOutput cryptoOut = new CryptogramOutput();
                        if (!cryptoOut.setATC(credentials.getATC()).isOK())
                            response = cancelPayment(SW_UNKNOWN);
                        else if (!cryptoOut.setIssuerApplicationData(profile.getDataCL().getIssuerApplicationData()).isOK())
                            response = cancelPayment(SW_UNKNOWN);
                        else if (!CL.setCryptoOut(cryptoOut).isOK())
                            response = cancelPayment(SW_UNKNOWN);
                        else {

                            // CVR byte 3 records whether data bytes 12..13 match the CRM country
                            // code: 0x02 on a match, 0x04 otherwise.
                            byte[] country = Arrays.copyOfRange(capduData, 12, 14);
                            if (Arrays.equals(profile.getDataCRM().getCRM_ContryCode(), country)) {
                                CVR[3] |= 0x02;
                            } else {
                                CVR[3] |= 0x04;
                            }

                            byte[] cvr_MaskAnd, ciac_Decline;

                            if (CL.isAlternateAID()) {
                                cvr_MaskAnd = profile.getDataCL().getAlternate().getCVR_MaskAnd();
                                ciac_Decline = profile.getDataCL().getAlternate().getCIAC_Decline();
                            } else {
                                cvr_MaskAnd = profile.getDataCL().getCVR_MaskAnd();
                                ciac_Decline = profile.getDataCL().getCIAC_Decline();
                            }

                            // The additional check table runs only when the low two bits of CVR
                            // mask byte 5 or CIAC decline byte 2 are set, since those are the bits
                            // it writes into CVR byte 5.
                            if ((cvr_MaskAnd[5] & 0x03) != 0 || (ciac_Decline[2] & 0x03) != 0)
                                processAddCheckTable(capduData);

                            // CVM entered sets CVR byte 0 bits 0x05; otherwise CVR byte 3 bit 0x10
                            // is set.
                            if (CVM_Entered)
                                CVR[0] |= 0x05;
                            else
                                CVR[3] |= 0x10;

                            // The POSCII starts null here, so callAC and callCDA omit DF4B unless
                            // a later path sets it.
                            if (!CL.setPOSCII(null).isOK())
                                response = cancelPayment(SW_UNKNOWN);
                            else
                                response = contextCheckMC(cApdu);

                        }
                    }
                }
            }
        }

        return response;

    }

    /**
     * READ RECORD: P1 is the record number and must be nonzero, and P2 is checked against
     * MASK_SFI. Both go unchanged to the profile lookup, a missing record answers 6A83, and the
     * state does not change.
     */
    private RAPDU processReadRecord(CAPDU cApdu) {

        RAPDU response;

        if (!checkAllowAction(Action.READ_RECORD).isOK())
            response = RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
        else if (cApdu.getP1()==0x00 || (cApdu.getP2() & MASK_SFI)!=P2_IS_SFI)
            response = RAPDU.makeInstance(SW_INCORRECT_P1P2);
        else {
            byte[] record = profile.getDataCL().getRecordValue(cApdu.getP1(), cApdu.getP2());
            if (record == null)
                response = RAPDU.makeInstance(SW_RECORD_NOT_FOUND);
            else
                response = RAPDU.makeInstance(record);
        }

        return response;

    }

    /**
     * SELECT. Only P1 04 with P2 00 is accepted. The PPSE name and the main AID are tried first,
     * then the alternate AID. Each accepted select checks its action and state change, stores the
     * state and answers with the matching FCI. Any other name moves to CL_NOT_SELECTED when
     * allowed and answers 6A82.
     */
    private RAPDU processSelect(CAPDU cApdu) {

        RAPDU response;

        if (cApdu.getP1()!=P1_SELECT || cApdu.getP2()!=P_DEFAULT)
            response = RAPDU.makeInstance(SW_INCORRECT_P1P2);
        else if (Arrays.equals(DEFAULT_DATA_PPSE, cApdu.getData())) { // send PPSE
            // Selecting the PPSE returns the state to CL_NOT_SELECTED when permitted and leaves
            // the alternate flag as it was.
            if (!checkAllowAction(Action.SELECT_PPSE).isOK())
                response = RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
            else if (!checkAllowChangeToState(State.CL_NOT_SELECTED).isOK())
                response = RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
            else if (!setState(State.CL_NOT_SELECTED).isOK())
                response = RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
            else {
                response = buildResponseSelect(profile.getDataCL().getPPSE_FCI());
            }
        } else if (profile.getDataCL().getAID()==null) {
            // With no main AID in the profile, every non-PPSE name, the alternate AID included,
            // gets 6F00.
            response = RAPDU.makeInstance(SW_UNKNOWN);
        } else if (Arrays.equals(profile.getDataCL().getAID(), cApdu.getData())) { // send AID
            // The alternate flag is cleared only once the SELECT is accepted.
            if (!checkAllowAction(Action.SELECT_AID).isOK())
                response = RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
            else if (!checkAllowChangeToState(State.CL_SELECTED).isOK())
                response = RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
            else if (!setState(State.CL_SELECTED).isOK())
                response = RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
            else {
                CL.setAlternateAID(false);
                response = buildResponseSelect(profile.getDataCL().getPaymentFCI());
            }
        } else if (profile.getDataCL().getAlternate()!=null &&
                Arrays.equals(profile.getDataCL().getAlternate().getAID(), cApdu.getData())) { // send AID Alternate
            if (!checkAllowAction(Action.SELECT_AID_ALTERNATE).isOK())
                response = RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
            else if (!checkAllowChangeToState(State.CL_SELECTED).isOK())
                response = RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
            else if (!setState(State.CL_SELECTED).isOK())
                response = RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
            else {
                CL.setAlternateAID(true);
                response = buildResponseSelect(profile.getDataCL().getAlternate().getPaymentFCI());
            }
        } else { // AID Status Word = '6A82'
            if (!checkAllowChangeToState(State.CL_NOT_SELECTED).isOK())
                response = RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED);
            else {
                setState(State.CL_NOT_SELECTED);
                response = RAPDU.makeInstance(SW_FILE_NOT_FOUND);
            }
        }

        return response;

    }

    /**
     * Fills what startContactlessPayment let through incomplete, which happens when CVM is
     * required but not entered. It supplies random 16-byte session keys and IDN and an ATC of 1 in
     * two BCD bytes, so later cryptograms can still be computed.
     */
    private void setMissingCredentialsDataToDefault() {

        if (credentials!=null) {
            if (credentials.getUMD_SessionKey()==null) {
                byte[] umd_SessionKey = new byte[16];
                SecureRandom random = new SecureRandom();
                random.nextBytes(umd_SessionKey);
                credentials.setUMD_SessionKey(umd_SessionKey);
            }
            if (credentials.getMD_SessionKey()==null) {
                byte[] md_SessionKey = new byte[16];
                SecureRandom random = new SecureRandom();
                random.nextBytes(md_SessionKey);
                credentials.setMD_SessionKey(md_SessionKey);
            }
            if (credentials.getIDN()==null) {
                byte[] idn = new byte[16];
                SecureRandom random = new SecureRandom();
                random.nextBytes(idn);
                credentials.setIDN(idn);
            }
            if (credentials.getATC()==null) {
                credentials.setATC(ByteArrayUtils.toBCDByteArray(1L, 2));
            }
        }

    }

    /**
     * Always succeeds; every caller runs checkAllowChangeToState first.
     */
    private ReturnCode setState(State newState) {
        state = newState;
        return ReturnCode.OK;
    }

    /**
     * @see Management#cancelPayment()
     */
    @Override public ReturnCode cancelPayment() {
        // Requires the CANCEL action and a permitted move to INITIALIZED. On success the
        // credentials are erased and dropped and CL is cleared, but the profile is kept for the
        // next payment.
        ReturnCode returnCode;
        returnCode = checkAllowAction(Action.CANCEL);
        if (!returnCode.isOK())
            return returnCode;
        returnCode = checkAllowChangeToState(State.INITIALIZED);
        if (!returnCode.isOK())
            return returnCode;
        eraseCredentials();
        credentials = null;
        CL = null;
        return setState(State.INITIALIZED);
    }

    /**
     * @see RemotePayment#createRemoteCryptogram(CryptogramInput, TransactionOutput)
     */
    @Override public ReturnCode createRemoteCryptogram(CryptogramInput input, TransactionOutput output) {
        return ReturnCode.ERROR_NOT_IMPLEMENTED;
    }

    public int getCDOLRelatedDataLength() {
        byte[] cdol1_RelatedDataLength = profile.getDataCL().getCDOL1_RelatedDataLength();
        // First byte of the profile's CDOL1 length field, read unsigned; for example 0x2D gives
        // 45, the least GENERATE AC accepts.
        return cdol1_RelatedDataLength[0] & 0xFF;
    }

    /**
     * @see Management#getState()
     */
    @Override public State getState() {
        return state;
    }

    /**
     * @see Management#initialize(MPPCardProfile)
     */
    @Override public ReturnCode initialize(MPPCardProfile profile) {
        // Checks run in order: INITIALIZE allowed, profile non-null, then a permitted move to
        // INITIALIZED.
        ReturnCode returnCode = checkAllowAction(Action.INITIALIZE);
        if (!returnCode.isOK())
            return returnCode;
        if (profile==null)
            return ReturnCode.ERROR_INVALID_INPUT;
        returnCode = checkAllowChangeToState(State.INITIALIZED);
        if (!returnCode.isOK())
            return returnCode;
        this.profile = profile;
        return setState(State.INITIALIZED);
    }

    /**
     * @see ContactlessPayment#processAPDU(byte[])
     */
    @Override public byte[] processAPDU(byte[] c_apdu) {

        // Outer entry point: null answers 6D00, a parse failure answers 6985, and any exception
        // while handling answers 6F00. Such an exception is only logged and does not end the
        // payment, unlike a handler's own cancelPayment(short).
        if (c_apdu==null)
            return RAPDU.makeInstance(SW_INS_NOT_SUPPORTED).toArray();

        CAPDU capdu;
        try {
            capdu = CAPDU.parse(c_apdu);
        } catch (Throwable e) {
            log(e);
            return RAPDU.makeInstance(SW_CONDITIONS_NOT_SATISFIED).toArray();
        }

        RAPDU response;

        try {
            response = processAPDU(capdu);
        } catch (Throwable e) {
            log(e);
            response = RAPDU.makeInstance(SW_UNKNOWN);
        }

        return response.toArray();

    }

    /**
     * Sets the Crypto implementation used for cryptographic operations.
     *
     * @param crypto - an implementation of Crypto interface.
     */
    public void setCrypto(Crypto crypto) { this.crypto = crypto; }

    /**
     * Sets the logger.
     *
     * @param logger - an implementation of Logger interface.
     */
    public void setLogger(Logger logger) { this.logger = logger; }

    /**
     * @see ContactlessPayment#startContactlessPayment(TransactionCredentials, EventListener, long, short, boolean, boolean, boolean, boolean)
     */
    @Override public ReturnCode startContactlessPayment(TransactionCredentials credentials, EventListener listener,
                                               long blAmount, short blCurrency, boolean blExactAmount, boolean cvmEntered,
                                               boolean cvmRequired, boolean onlineAllowed) {

        // Starts a payment; checks run in order and the first failure is returned. The order is:
        // CL_START allowed, Crypto set, contactless data present, credentials complete when
        // required, balance currency 0..999 and amount 0..999999999999, listener present, then a
        // permitted move to CL_NOT_SELECTED.
        ReturnCode returnCode = checkAllowAction(Action.CL_START);

        if (!returnCode.isOK())
            return returnCode;

        else if (crypto==null)
            return ReturnCode.ERROR_NOT_IMPLEMENTED;

        if (profile.getDataCL()==null)
            return ReturnCode.ERROR_INCOMPATIBLE_PROFILE;

        // Binds the ICC key to this Crypto before the credential checks, so the binding stays even
        // when a later check fails.
        profile.getDataCL().getICC_Key().setCrypto(crypto);

        // complete credentials are required unless CVM is required and not yet entered
        if ((cvmEntered || !cvmRequired) && (credentials==null || credentials.getMD_SessionKey()==null
                || credentials.getUMD_SessionKey()==null || credentials.getIDN()==null || credentials.getATC()==null))
            return ReturnCode.ERROR_CREDENTIALS;

        else if (blCurrency < 0 || blCurrency > 999)
            return ReturnCode.ERROR_INVALID_INPUT;
        else if (blAmount < 0 || blAmount > 999999999999L)
            return ReturnCode.ERROR_INVALID_INPUT;
        else if (listener==null)
            return ReturnCode.ERROR_INVALID_INPUT;
        else if (cvmEntered && credentials.getUMD_SessionKey()==null)
            return ReturnCode.ERROR_CREDENTIALS;

        returnCode = checkAllowChangeToState(State.CL_NOT_SELECTED);
        if (!returnCode.isOK())
            return returnCode;

        // A null credentials object is replaced by an empty one, which
        // setMissingCredentialsDataToDefault fills at the end.
        if (credentials==null)
            this.credentials = new TransactionCredentials();
        else
            this.credentials = credentials;

        this.CL = new ContactlessContext();

        returnCode = this.CL.setListener(listener);
        if (!returnCode.isOK())
            return returnCode;

        // A zero balance amount leaves no balance set, so the context checks go straight to risk
        // management. Example: 2500 and 978 become the BCD bytes 00 00 00 00 25 00 and 09 78.
        if (blAmount>0) {
            byte[] blAmountB = ByteArrayUtils.toBCDByteArray(blAmount, 6);
            returnCode = CL.setBlAmount(blAmountB);
            if (!returnCode.isOK())
                return returnCode;
            byte[] blCurrencyB = ByteArrayUtils.toBCDByteArray(blCurrency, 2);
            returnCode = CL.setBlCurrency(blCurrencyB);
            if (!returnCode.isOK())
                return returnCode;
        }

        returnCode = CL.setBlExactAmount(blExactAmount);
        if (!returnCode.isOK())
            return returnCode;

        this.CVM_Entered = cvmEntered;

        returnCode = CL.setCVM_required(cvmRequired);
        if (!returnCode.isOK())
            return returnCode;
        returnCode = CL.setOnlineAllowed(onlineAllowed);
        if (!returnCode.isOK())
            return returnCode;

        // The CVR and default credentials are prepared last, after every check has passed and just
        // before the state moves to CL_NOT_SELECTED.
        prepareCVR();

        setMissingCredentialsDataToDefault();

        return setState(State.CL_NOT_SELECTED);

    }

    /**
     * @see RemotePayment#startRemotePayment(TransactionCredentials, boolean)
     */
    @Override public ReturnCode startRemotePayment(TransactionCredentials credentials, boolean cvmEntered) {
        return ReturnCode.ERROR_NOT_IMPLEMENTED;
    }

    /**
     * @see Management#stop()
     */
    @Override public ReturnCode stop() {
        // Requires STOP and a permitted move to STOPPED. In a CL_ state the payment is ended
        // through cancelPayment, and a failure there aborts the stop; otherwise the credentials
        // are erased directly. The CVM flag and CVR are then cleared and the profile wiped.
        ReturnCode returnCode;
        returnCode = checkAllowAction(Action.STOP);
        if (!returnCode.isOK())
            return returnCode;
        returnCode = checkAllowChangeToState(State.STOPPED);
        if (!returnCode.isOK())
            return returnCode;
        if (isCL_READY()) {
            returnCode = cancelPayment();
            if (!returnCode.isOK())
                return returnCode;
        } else {
            eraseCredentials();
            credentials = null;
            CL = null;
        }
        CVM_Entered = false;
        CVR = null;
        if (profile!=null) {
            profile.wipe();
            profile = null;
        }
        return setState(State.STOPPED);
    }

}
