/*
 * Wraps one shared ScriptExecuter so callers can drive a secure element through APDU commands:
 * restore the NFC connection, switch payment emulation on or off, and read transit card data. Each
 * read method selects an applet by AID, then chains fixed hex commands, accepting a reply by the
 * status word at the end of its hex form. Results come back as reply hex without the status word,
 * a decimal balance string, or Gson JSON of the nested Mifare holders. The executer is null in
 * mock mode and may be replaced by restoreConnection or recreateNfcConnection. A one-permit
 * semaphore behind lock and unlock lets callers serialise their sessions, but no method here takes
 * it itself.
 */
package ru.evritro.mobilewallet.se.common;

import com.ixnebex.config.MWConfig;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.service.EnableEmulationResult;
import com.ixnebex.mobilewallet.service.exceptions.SecureElementErrorException;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.ixnebex.se.NfcManager.SecureElement;
import com.ixnebex.utilx.HexString;
import com.ixnebex.utilx.HexStuff;

import java.util.concurrent.Semaphore;

public class SeApduHelper {
    /**
     * Used in requestBalance; the first four bytes of each reply are read as a little-endian int
     * sum, which that method treats as kopecks.
     */
    private static final String REQUEST_CREDIT_SUM = "00CA080200";
    private static final String REQUEST_DEBIT_SUM = "00CA080300";
    public static final String APDU_RESULT_SUCCESS = "9000";
    /**
     * checkResult accepts this status as well as 9000, so an already-executed command counts as
     * success; checkSelectResult accepts only 9000.
     */
    private static final String APDU_RESULT_ALREADY_EXECUTED = "6985";
    private static final String APDU_UMRSH_VERSION = "80F2000000";
    /**
     * Index 0 or 1 is picked from the first byte of the version reply, and the same index picks
     * the APDU_GET_BILLING template, so the two arrays must stay paired by position.
     */
    private static final String[] APDU_GET_FARE_COLLECTIONS_ID = {"00C1000000", "8030000000"};
    /**
     * The %s is filled with the hexified RRID length followed by the hex of rr and id.
     */
    private static final String[] APDU_GET_BILLING = {"00C20000%s00", "80320000%s00"}; // RRID payload should be here
    private static final String APDU_GET_USED_BLOCKS = "00CA020000";
    private static final String APDU_READ_MIFARE_BLOCK = "00CA00%s00"; // read mifare block by index should be inserted here
    private static final String APDU_GET_SPBM_CARD_DATA = "00CA030000";
    private static final String APDU_SHTRIHM_HASH = "00CA100000";
    // length of the trailing status word in an APDU response
    private static final int SW_LENGTH = 2;

    public static String CLASS_TAG = "ApduHelper";

    private static SeApduHelper sInstance;
    /**
     * One permit, so between lock and unlock only one caller at a time holds it.
     */
    private Semaphore mSemaphore;
    /**
     * Set just before the single recursive retry in restoreConnection and cleared once that call
     * finishes, so a second failure in a row is logged instead of recursing again.
     */
    private boolean mRestarted;

    // A mock secure element is served by the TSM server, so no hardware executer is built for it;
    // the null checks below cover its absence.
    private ScriptExecuter mScriptExecuter = MWConfig.getInstance().isMockSEEnabled() ? null : new ScriptExecuter();

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance and one
     * semaphore.
     */
    public static synchronized SeApduHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SeApduHelper();
        }
        return sInstance;
    }

    private SeApduHelper()
    {
        mSemaphore = new Semaphore(1);
    }

    /**
     * A failed connection restore always throws, whatever throwExceptions says; the flag only
     * decides whether a failure of the read itself propagates or the method returns null.
     */
    public byte[] getData(SecureElement secureElement, boolean throwExceptions) throws Exception
    {
        debug("getData()");
        if (!restoreConnection(secureElement)) {
            throw new SecureElementErrorException("restore connection failed");
        }
        byte[] response = null;
        try {
            // a mock secure element has no executer, so there is nothing to read
            if (mScriptExecuter == null) {
                throw new SecureElementErrorException("no script executer for a mock secure element");
            }
            response = mScriptExecuter.getData(secureElement);
        } catch (Exception e) {
            error("get data failed cause: " + e.toString());
            if(throwExceptions)
            {
                throw e;
            }
        }
        return response;
    }

    /**
     * In mock mode this returns true without touching hardware. Otherwise it turns NFC on if
     * needed, closes any current connection, then opens one, falling back to openSoMCConnection on
     * SecurityException. If opening fails on the first pass, the executer is replaced and the
     * method calls itself once with mRestarted set; on a second failure it logs and falls through,
     * and the result is whatever isConnected reports.
     */
    public boolean restoreConnection(SecureElement secureElement) {
        Logger.d(CLASS_TAG, "restoreConnection");
        boolean res = false;
        if (MWConfig.getInstance().isMockSEEnabled()) {
           res = true;
        } else {
            try {
                if (!getNfcState()) {
                    mScriptExecuter.enableNfc();
                }
                // mRestarted is true here only during the retry pass.
                mScriptExecuter.closeConnection(secureElement, mRestarted);
            } catch (InterruptedException e) {
                Logger.printStackTrace(e);
                return false;
            } catch (Exception e) {
                error("restore connection failed cause: " + e.toString());
                Logger.printStackTrace(e);
                throw new SecurityException("nfc operation failed", e);
            }
            try {
                try {
                    mScriptExecuter.openConnection(secureElement);
                } catch (SecurityException e) {
                    mScriptExecuter.openSoMCConnection(secureElement);
                }
            } catch (Exception e) {
                // retry once with a fresh script executer
                if (!mRestarted) {
                    Logger.e(CLASS_TAG, "restart script executer");

                    mScriptExecuter = null;
                    mScriptExecuter = new ScriptExecuter();

                    mRestarted = true;

                    return restoreConnection(secureElement);
                }

                error("restore connection failed cause: " + e.toString());
                Logger.printStackTrace(e);
            }

            // Reached after a successful open or after a logged second failure; clearing the flag
            // lets the next call retry again.
            mRestarted = false;
            res = mScriptExecuter.isConnected(secureElement);

            Logger.d(CLASS_TAG, "restoreConnection: finished. isconnected=%b", res);
        }
        return res;
    }

    /**
     * Returns null on success or an error text. Only SecurityException triggers the SoMC fallback,
     * and if that fails too the text carries both messages; other exceptions propagate to the
     * caller.
     */
    public String openConnection(SecureElement secureElement) throws Exception
    {
        String error = null;
        try
        {
            mScriptExecuter.openConnection(secureElement);
        }
        catch (SecurityException e)
        {
            error = "openConnection: " + e.toString();
            try
            {
                mScriptExecuter.openSoMCConnection(secureElement);
                error = null;
            }
            catch (Exception ex)
            {
                error = error + " \nopenConnection: " + ex.toString();
            }
        }
        return error;
    }

    /**
     * Maps a false restore to OPEN_CONNECTION_OPERATION_FAILED; a SecurityException from
     * restoreConnection passes straight through.
     */
    public EnableEmulationResult startSeSession(SecureElement secureElement)
    {
        EnableEmulationResult res = EnableEmulationResult.SUCCESS;

        if (!restoreConnection(secureElement)) {
            res = EnableEmulationResult.OPEN_CONNECTION_OPERATION_FAILED;
        }

        return res;
    }

    /**
     * Closes with the restart flag false; without an executer closeConnection returns at once and
     * the result is SUCCESS.
     */
    public EnableEmulationResult finishSeSession(SecureElement secureElement)
    {
        EnableEmulationResult res = EnableEmulationResult.SUCCESS;

        try {
            closeConnection(secureElement);
        }
        catch (InterruptedException e) {
            error("finishSESession error: " + e.toString());
            Logger.printStackTrace(e);
            e.printStackTrace();
            res = EnableEmulationResult.CLOSE_CONNECTION_OPERATION_FAILED;
        }
        return res;
    }

    public EnableEmulationResult enableEmulation(SecureElement secureElement)
    {
        // as SeOperationHandler does, mock mode (no executer) reports the emulation done
        if (MWConfig.getInstance().isMockSEEnabled()) {
            return EnableEmulationResult.SUCCESS;
        }
        // A false return, an interruption and a SecurityException all map to
        // EMULATION_OPERATION_FAILED; other exceptions propagate.
        try {
            boolean res = mScriptExecuter.enablePayment(secureElement);
            if (!res) {
                return EnableEmulationResult.EMULATION_OPERATION_FAILED;
            }
        } catch (InterruptedException e) {
            return EnableEmulationResult.EMULATION_OPERATION_FAILED;
        } catch (SecurityException e) {
            return EnableEmulationResult.EMULATION_OPERATION_FAILED;
        }

        return EnableEmulationResult.SUCCESS;
    }

    /**
     * Mirrors enableEmulation, but needs no secure element argument and maps only
     * SecurityException.
     */
    public EnableEmulationResult disableEmulation()
    {
        if (MWConfig.getInstance().isMockSEEnabled()) {
            return EnableEmulationResult.SUCCESS;
        }
        try {
            boolean res = mScriptExecuter.disablePayment();
            if (!res) {
                return EnableEmulationResult.EMULATION_OPERATION_FAILED;
            }
        } catch (SecurityException e) {
            return EnableEmulationResult.EMULATION_OPERATION_FAILED;
        }

        return EnableEmulationResult.SUCCESS;
    }

    /**
     * Null counts as failure. Each byte gives two hex digits, so endsWith compares the last two
     * bytes: a reply 01 02 90 00 becomes "01029000" and passes.
     */
    private boolean checkResult(byte[] result) {
        return  result != null &&
                (HexStuff.bytesToHexString(result).endsWith(APDU_RESULT_SUCCESS) ||
                        HexStuff.bytesToHexString(result).endsWith(APDU_RESULT_ALREADY_EXECUTED));
    }

    /**
     * Logs the select reply and accepts only 9000, so a select reported as already executed counts
     * as failure.
     */
    private boolean checkSelectResult(byte[] result) {
        final String hexResult = HexStuff.bytesToHexString(result);
        Logger.d(CLASS_TAG, "select result: " + hexResult);
        return hexResult.endsWith(APDU_RESULT_SUCCESS);
    }

    /**
     * Selects the applet, sends one card-data command, and returns the reply hex without its 9000;
     * for a reply AA BB 90 00 it returns the hex of AA BB. A failed select, any other status or an
     * exception gives null.
     */
    public String getSpbmCardImageComandExecution(final SecureElement secureElement, final String aid) {
        try {
            byte[] result = mScriptExecuter.select(secureElement, aid);
            if(checkSelectResult(result)) {
                byte[] command = HexStuff.hexStringToByteArray(APDU_GET_SPBM_CARD_DATA);
                final byte[] response = mScriptExecuter.sendApdu(secureElement, command);

                final String tempUid = HexStuff.bytesToHexString(response);
                return (tempUid.endsWith(APDU_RESULT_SUCCESS)) ?
                        tempUid.substring(0, tempUid.length() - APDU_RESULT_SUCCESS.length()) : null;
            }
        } catch (Exception e) {
            Logger.e(CLASS_TAG, "get card data error: " + e.toString());
        }
        return null;
    }

    /**
     * Drops the current executer without any close call here and builds a new one, or leaves null
     * in mock mode.
     */
    public void recreateNfcConnection() {
        Logger.e(CLASS_TAG, "restart script executer");
        mScriptExecuter = null;
        mScriptExecuter = MWConfig.getInstance().isMockSEEnabled() ? null : new ScriptExecuter();
    }

    /**
     * After select, the version reply chooses command set 0 when its first byte is 0, else set 1.
     * The fare-collection reply is a count byte then rr,id pairs: 02 01 0A 01 0B gives RRIDs
     * (01,0A) and (01,0B), and a billing command is sent for each. Whatever reply result last held
     * is returned without its 9000, or null if it ends otherwise.
     */
    public String getUmarshCardImageCommandExecution(final SecureElement secureElement, final String aid) {
        try {
            byte[] result = mScriptExecuter.select(secureElement, aid);
            if (checkSelectResult(result)) {
                // request UMR-SH version
                byte[] command = HexStuff.hexStringToByteArray(APDU_UMRSH_VERSION);
                result = mScriptExecuter.sendApdu(secureElement, command);
                if (checkResult(result)) {
                    // get fare collections ids
                    int commandIndex = (result[0] == 0) ? 0 : 1;
                    command = HexStuff.hexStringToByteArray(APDU_GET_FARE_COLLECTIONS_ID[commandIndex]);
                    result = mScriptExecuter.sendApdu(secureElement, command);
                    // request billing for each id
                    if (checkResult(result)) {
                        int index = 0;
                        // The count is a signed byte, so a count of 0x80 or more gives a negative
                        // array size, whose exception the catch below turns into a null result.
                        int idsCount = result[index++];
                        final RRID[] ids = new RRID[idsCount];
                        for (int i = 0; i < idsCount; i++) {
                            byte rr = result[index++];
                            byte id = result[index++];
                            ids[i] = new RRID(rr, id);
                        }
                        // Each billing reply overwrites result, so only the last one reaches the
                        // return; with zero ids the fare-collection reply is returned instead.
                        for (RRID solidId : ids) {
                            String payload = HexString.hexify(solidId.getLength()) + solidId.toString();
                            command = HexStuff.hexStringToByteArray(
                                    String.format(APDU_GET_BILLING[commandIndex], payload));
                            result = mScriptExecuter.sendApdu(secureElement, command);
                        }
                    }
                }
            }
            // When a status check fails midway, the failing reply is the one examined here.
            if (null != result) {
                final String tempUid = HexStuff.bytesToHexString(result);
                return (tempUid.endsWith(APDU_RESULT_SUCCESS))
                        ? tempUid.substring(0, tempUid.length() - APDU_RESULT_SUCCESS.length())
                        : null;
            }
        } catch (Exception e) {
            Logger.e(CLASS_TAG, "get card image error: " + e.toString());
        }
        return null;
    }

    /**
     * Selects the applet, fetches the list of used Mifare blocks, reads each listed block, then
     * reads a hash and returns the whole set as Gson JSON of MifareData.
     */
    public String getShtihMCardImageCommandExecution(final SecureElement secureElement, final String aid) {
        try {
            // shtrihm
            byte[] result = mScriptExecuter.select(secureElement, aid);
            if (checkSelectResult(result)) {
                byte[] response = sendApdu(secureElement, HexStuff.hexStringToByteArray(APDU_GET_USED_BLOCKS));
                if (checkResult(response)) {
                    // Every byte before the status word is one used block index. The int copy
                    // reads each byte as unsigned.
                    int[] bytes = new int[response.length - SW_LENGTH];
                    for (int i = 0; i < bytes.length; ++i) {
                        bytes[i] = response[i] & 0xFF;
                    }
                    final MifareBlock[] mifareBlocks = new MifareBlock[bytes.length];
                    for (int i = 0; i < bytes.length; ++i) {
                        final int blockIndex = bytes[i];
                        // Each block reply loses its two status bytes, which are not checked; the
                        // value keeps every byte before them, so an 18-byte reply gives 16 bytes.
                        response = sendApdu(secureElement, HexStuff.hexStringToByteArray(
                                String.format(APDU_READ_MIFARE_BLOCK, HexString.hexify(blockIndex))));
                        final byte[] blockValue = new byte[response.length - SW_LENGTH];
                        for (int i1 = 0; i1 < blockValue.length; ++i1) {
                            blockValue[i1] = response[i1];
                        }
                        final MifareBlock mifareBlock = new MifareBlock();
                        // The cast keeps the value, since indices come from unsigned bytes in
                        // 0..255.
                        mifareBlock.setBlockIndex((short) blockIndex);
                        mifareBlock.setValue(blockValue);
                        mifareBlocks[i] = mifareBlock;
                    }

                    final MifareData mifareData = new MifareData();
                    mifareData.setBlocks(mifareBlocks);

                    // The hash is the first two bytes of this reply; keys are never set on this
                    // path.
                    response = sendApdu(secureElement, HexStuff.hexStringToByteArray(APDU_SHTRIHM_HASH));
                    final byte[] hash = new byte[] {response[0], response[1]};
                    mifareData.setHash(hash);

                    return GsonInstance.getGson().toJson(mifareData);
                }

                final String tempUid = HexStuff.bytesToHexString(response);
                if (tempUid.endsWith(APDU_RESULT_SUCCESS)) {
                    return tempUid.substring(0, tempUid.length() - APDU_RESULT_SUCCESS.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plain pass-through to the current executer, with no select and no status check.
     */
    public byte[] sendApdu(SecureElement secureElement, byte[] command) throws Exception
    {
        return mScriptExecuter.sendApdu(secureElement, command);
    }

    /**
     * Sends the hex commands in order and stops at the first reply checkResult rejects. A null or
     * empty array gives SUCCESS, any exception gives APDU_SESSION_FAILED, and no select is sent
     * here.
     */
    public EnableEmulationResult appletCommandsExecution(SecureElement secureElement, String[] commands)
    {
        EnableEmulationResult res = EnableEmulationResult.SUCCESS;

        if (commands == null) {
            return res;
        }

        try {
            for (String cmd: commands) {
                debug("cmd: " + cmd);
                byte[] command = HexStuff.hexStringToByteArray(cmd);
                final byte[] result = mScriptExecuter.sendApdu(secureElement, command);
                debug("result: " + HexStuff.bytesToHexStringWithSpaces(result));
                if (!checkResult(result)) {
                    return EnableEmulationResult.APDU_SESSION_FAILED;
                }
            }
        } catch (Exception e) {
            res = EnableEmulationResult.APDU_SESSION_FAILED;
        }
        return res;
    }

    /**
     * Selects the applet, then reads credit and debit sums. Reply bytes 10 27 00 00 give 0x2710 =
     * 10000; with credit 10000 and debit 2500 the balance is 7500 / 100 = 75.0, returned as
     * "75.0". A failed select, failed status or exception gives null.
     */
    public String requestBalance(SecureElement secureElement, String aid)
    {
        try {
            byte[] command;
            byte[] result;
            result = mScriptExecuter.select(secureElement, aid);
            if (checkSelectResult(result)) {

                command = HexStuff.hexStringToByteArray(REQUEST_CREDIT_SUM);
                result = mScriptExecuter.sendApdu(secureElement, command);
                if (checkResult(result)) {

                    int creditSum = 0;
                    for (int i = 0; i < 4; ++i) {
                        // Byte i is shifted by 8*i, so the first byte is the least significant.
                        creditSum |= (result[i] & 0xFF) << (8 * i);
                    }
                    // Remove sign.
                    creditSum = Math.abs(creditSum);

                    command = HexStuff.hexStringToByteArray(REQUEST_DEBIT_SUM);
                    result = mScriptExecuter.sendApdu(secureElement, command);
                    if (checkResult(result)) {
                        int debitSum = 0;
                        for (int i = 0; i < 4; ++i) {
                            debitSum |= (result[i] & 0xFF) << (8 * i);
                        }
                        // Remove sign.
                        debitSum = Math.abs(debitSum);
                        // Negative when the debit sum exceeds the credit sum; the float division
                        // gives units with a fractional part.
                        int balanceKopecks = creditSum - debitSum;
                        float balance = balanceKopecks / 100f;
                        if (checkResult(result)) {
                             return String.valueOf(balance);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always false without an executer, as in mock mode.
     */
    public boolean isConnected(SecureElement secureElement)
    {
        boolean res = false;
        if (mScriptExecuter == null) {
            return res;
        }
        res = mScriptExecuter.isConnected(secureElement);
        return res;
    }

    /**
     * Passes false as the restart flag, unlike restoreConnection, which passes mRestarted.
     */
    public void closeConnection(SecureElement secureElement) throws InterruptedException
    {
        if (mScriptExecuter == null) {
            return;
        }
        mScriptExecuter.closeConnection(secureElement, false);
    }

    /**
     * Mock mode always reports NFC on; outside mock mode a missing executer reports off.
     */
    public boolean getNfcState()
    {
        boolean res = false;
        if (MWConfig.getInstance().isMockSEEnabled()) {
            res = true;
        } else if (mScriptExecuter != null) {
            res = mScriptExecuter.getNfcState();
        }
        return res;
    }

    /**
     * Silently does nothing without an executer, so NFC is not enabled in mock mode.
     */
    public void enableNfc() throws InterruptedException {
        if (mScriptExecuter != null) {
            mScriptExecuter.enableNfc();
        }
    }

    /**
     * Blocks until the single permit is free; the tag is only logged. An interruption is logged
     * and rethrown without taking the permit, so the caller must not unlock in that case.
     */
    public void lock(final String tag) throws InterruptedException {
        Logger.d(CLASS_TAG, "lock called by: " + tag);
        try {
            Logger.d(CLASS_TAG, "semaphore permits: %d", mSemaphore.availablePermits());
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            Logger.d(CLASS_TAG, "lock interrupted");
            throw e;
        }
        Logger.d(CLASS_TAG, "lock finished: " + tag);
    }

    /**
     * Releases unconditionally; a Semaphore may gain permits beyond its initial one, so an unlock
     * without a matching lock would let two holders in at once.
     */
    public void unlock(final String tag) {
        Logger.d(CLASS_TAG, "unlock called: " + tag);
        mSemaphore.release();
        Logger.d(CLASS_TAG, "unlock finished");
    }

    private static void debug(String message)
    {
        Logger.d(CLASS_TAG, message);
    }

    private static void error(String message)
    {
        Logger.e(CLASS_TAG, message);
    }

    /**
     * May return null in mock mode and may return a different instance after a restart, so callers
     * should fetch it again rather than keep it.
     */
    public ScriptExecuter getScriptExecuter() {
        return mScriptExecuter;
    }

    /**
     * One rr,id byte pair from the fare-collection reply; toString concatenates the hex of both
     * bytes, and LENGTH is the byte count sent before it in the billing payload.
     */
    public static class RRID {
        public static final int LENGTH = 2;

        private final byte rr;
        private final byte id;

        public RRID(byte rr, byte id) {
            this.rr = rr;
            this.id = id;
        }

        public byte getRr() {
            return rr;
        }

        public byte getId() {
            return id;
        }

        public int getLength() {
            return LENGTH;
        }

        @Override
        public String toString() {
            return HexString.hexify(rr) + HexString.hexify(id);
        }
    }

    /**
     * Index and raw bytes of one Mifare block read in getShtihMCardImageCommandExecution; toString
     * shows the value as hex.
     */
    public static class MifareBlock {
        private short blockIndex;
        private byte[] value;

        public short getBlockIndex() {
            return blockIndex;
        }

        public void setBlockIndex(short blockIndex) {
            this.blockIndex = blockIndex;
        }

        public byte[] getValue() {
            return value;
        }

        public void setValue(byte[] value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "MifareBlock{" +
                    "blockIndex=" + blockIndex +
                    ", blockData=" + HexString.hexify(value) +
                    '}';
        }
    }

    /**
     * Holder that getShtihMCardImageCommandExecution fills with blocks and hash and serialises
     * with Gson. toString skips null keys, but walks blocks with no null check, so blocks must be
     * set first; the hash is not printed.
     */
    public static class MifareData {
        private MifareKey[] keys;
        private MifareBlock[] blocks;
        private byte[] hash;

        public MifareKey[] getKeys() {
            return keys;
        }

        public void setKeys(MifareKey[] keys) {
            this.keys = keys;
        }

        public MifareBlock[] getBlocks() {
            return blocks;
        }

        public void setBlocks(MifareBlock[] blocks) {
            this.blocks = blocks;
        }

        public void setHash(byte[] hash) {
            this.hash = hash;
        }

        @Override
        public String toString() {
            final String fmt = "MifareData{mifareKeys=[%s], mifareBlocks=[%s]}";
            final StringBuilder keysStr = new StringBuilder();
            if (null != keys) {
                for (final MifareKey key : keys) {
                    keysStr.append(key + "; ");
                }
            }
            final StringBuilder blocksStr = new StringBuilder();
            for (final MifareBlock block : blocks) {
                blocksStr.append(block + "; ");
            }
            return String.format(fmt, keysStr.toString(), blocksStr.toString());
        }
    }

    /**
     * Sector index with its key A, access bits and key B as raw bytes; nothing in this class fills
     * one, and toString hexifies each array.
     */
    public static class MifareKey {
        private static final String MIFATE_KEY_TO_STRING_FORMATTER =
                "MifareKey{sectorIndex=%s, keyA=%s, accessBits=%s, keyB=%s}";

        private short sectorIndex;
        private byte[] keyA;
        private byte[] accessBits;
        private byte[] keyB;

        public short getSectorIndex() {
            return sectorIndex;
        }

        public void setSectorIndex(short sectorIndex) {
            this.sectorIndex = sectorIndex;
        }

        public byte[] getKeyA() {
            return keyA;
        }

        public void setKeyA(byte[] keyA) {
            this.keyA = keyA;
        }

        public byte[] getAccessBits() {
            return accessBits;
        }

        public void setAccessBits(byte[] accessBits) {
            this.accessBits = accessBits;
        }

        public byte[] getKeyB() {
            return keyB;
        }

        public void setKeyB(byte[] keyB) {
            this.keyB = keyB;
        }

        @Override
        public String toString() {
            return String.format(MIFATE_KEY_TO_STRING_FORMATTER,
                    sectorIndex,
                    HexString.hexify(keyA),
                    HexString.hexify(accessBits),
                    HexString.hexify(keyB));
        }
    }
}
