package com.ixnebex.mobilewallet.hce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.IMessenger;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.gson.Gson;
import com.ixnebex.mobilewallet.WalletTestHost;
import com.ixnebex.mobilewallet.service.BaseWalletService;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import ru.telvilor.innovation.tsm.smartcard.utils.TlvObject;
import ru.telvilor.innovation.tsm.smartcard.utils.TlvTag;

/**
 * The payment jobs on a device with NFC and HCE: check payment availability, pay enable with the
 * mobile PIN, pay disable, force pay disable, the default card, the fast-payment routing, and a
 * terminal's taps on WalletHostApduService whose cryptograms are recomputed here from the card's
 * keys. The card comes from the debug build's DemoCardGenerator, or from the stand-in CMS over the
 * secure session.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest extends WalletTestHost {

    static final String CHECK = "com.evritro.mobilewallet.ACTION_CHECK_PAYMENT_AVAILABILITY";
    static final String PAY_ENABLE = "com.evritro.mobilewallet.ACTION_PAY_ENABLE";
    static final String PAY_DISABLE = "com.evritro.mobilewallet.ACTION_PAY_DISABLE";
    static final String FORCE_PAY_DISABLE = "com.evritro.mobilewallet.ACTION_FORCE_PAY_DISABLE";
    static final String ENABLE_DEFAULT = "com.evritro.mobilewallet.ACTION_ENABLE_DEFAULT";
    static final String DISABLE_DEFAULT = "com.evritro.mobilewallet.ACTION_DISABLE_DEFAULT";
    static final String SUCCESS = "com.ixnebex.mobilewallet.ACTION_CB_TRANSACTION_SUCCESS";
    static final String MOBILE_CHECK = "com.ixnebex.mobilewallet.cbp.ACTION_MOBILE_CHECK";
    static final String CBP = "content://com.evritro.walletagent.cbpcontentprovider/";

    static final String CARD_PIN = "1357";
    static final String AID = "A0000000041010";
    static final String IAD = "0110A0000000000000000000000000000000";
    static final String PIN_IV = "0F3A";
    static final String PPSE = "00A404000E325041592E5359532E444446303100";
    static final String SELECT_AID = "00A4040007" + AID + "00";
    static final String PPSE_FCI = "6F23840E325041592E5359532E4444463031A511BF0C0E610C4F07" + AID + "870101";
    static final String GPO_RESPONSE = "770A82021980940408010100";
    static final String RECORD = "70155A0854133300890100015F24032512319F0702FF00";
    /** CDOL1 data (45 bytes): amount 15.00, country and currency 643, date, type, UN 11223344, terminal type 22, MCC 5411. */
    static final String CDOL = "000000001500" + "000000000000" + "0643" + "0000000000" + "0643" + "261217" + "00"
            + "11223344" + "22" + "0000" + "0000000000000000" + "1F0302" + "5411";

    /** The card's two single-use keys (DemoCardGenerator keeps five rows of each) and its ICC RSA key. */
    final byte[][] suks = {suk(1, 0x0017), suk(2, 0x0018)};
    RSAPrivateCrtKey icc;
    String ciacDecline = "000000";
    int product;
    String reference;

    @Override
    protected boolean hce() {
        return true;
    }

    // ---------------------------------------------------------------- the card

    static String hex(byte[] b) {
        return HexString.hexify(b);
    }

    static byte[] bytes(String hex) {
        return HexString.parseHexString(hex);
    }

    static String unsigned(BigInteger v) {
        byte[] b = v.toByteArray();
        return hex(b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b);
    }

    /** SUKInfo, RFU, SUK_CL_UMD, SK_CL_MD, SUK_RP_UMD, SK_RP_MD, IDN, ATC, hash: 116 bytes. */
    static byte[] suk(int seed, int atc) {
        byte[] suk = new byte[116];
        for (int i = 0; i < suk.length; i++) {
            suk[i] = (byte) (seed * 31 + i * 7);
        }
        suk[0] = 0x30;
        suk[82] = (byte) (atc >> 8);
        suk[83] = (byte) atc;
        return suk;
    }

    /** The card profile as DemoCardGenerator reads it: the JSON of a TransferDigitizedCardFileHex. */
    String profileJson() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        icc = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("recordNumber", "01");
        record.put("SFI", "14");
        record.put("recordValue", RECORD);
        Map<String, Object> cl = new LinkedHashMap<>();
        cl.put("AID", AID);
        cl.put("PPSE_FCI", PPSE_FCI);
        cl.put("paymentFCI", "6F1A8407" + AID + "A50F500A4D617374657243617264870101");
        cl.put("GPO_Response", GPO_RESPONSE);
        cl.put("records", new Object[] {record});
        cl.put("issuerApplicationData", IAD);
        cl.put("CDOL1_RelatedDataLength", "2D");
        cl.put("CVR_MaskAnd", "FFFFFFFFFFFF");
        cl.put("CIAC_Decline", ciacDecline);
        cl.put("PIN_IV_CVC3_Track2", PIN_IV);
        cl.put("CIAC_DeclineOnPPMS", "0000");
        cl.put("alternateContactlessPaymentData", new LinkedHashMap<>());
        cl.put("ICC_PrivateKey_a", unsigned(icc.getCrtCoefficient()));
        cl.put("ICC_PrivateKey_dq", unsigned(icc.getPrimeExponentQ()));
        cl.put("ICC_PrivateKey_dp", unsigned(icc.getPrimeExponentP()));
        cl.put("ICC_PrivateKey_q", unsigned(icc.getPrimeQ()));
        cl.put("ICC_PrivateKey_p", unsigned(icc.getPrimeP()));
        Map<String, Object> crm = new LinkedHashMap<>();
        crm.put("CRM_ContryCode", "0643");
        Map<String, Object> mpp = new LinkedHashMap<>();
        mpp.put("cardRiskManagementData", crm);
        mpp.put("contactlessPaymentData", cl);
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("DC_ID", "5413330089010001");
        file.put("CL_Supported", true);
        file.put("RP_Supported", false);
        file.put("DC_CP_MPP", mpp);
        return new Gson().toJson(file);
    }

    /**
     * The caller's wallet gets its credentials, the demo files go to external storage, and the app
     * starts again as a debug build: its DemoCardGenerator makes the card. NFC is switched on.
     */
    void demoCard() throws Exception {
        authenticate();
        File demo = new File(Environment.getExternalStorageDirectory(), "demo");
        assertTrue(demo.mkdirs() || demo.isDirectory());
        Properties card = new Properties();
        card.setProperty("mode", "MPP");
        card.setProperty("gsonCardFile", profileJson());
        card.setProperty("gsonSUKs", new Gson().toJson(new String[] {hex(suks[0]), hex(suks[1])}));
        card.setProperty("pin", CARD_PIN);
        try (FileOutputStream out = new FileOutputStream(new File(demo, "card1.properties"))) {
            card.store(out, null);
        }
        try (FileWriter out = new FileWriter(new File(demo, "card1.json"))) {
            out.write("{\"showcaseOfferDescriptor\":\"500$600\",\"localMetaVersion\":\"1\",\"expireDate\":\"\","
                    + "\"profileName\":\"card1.properties\",\"activationApdu\":\"\"}");
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        restartService();
        Intent issued = awaitBroadcast("com.ixnebex.mobilewallet.ACTION_COMMAND_ISSUE_SERVICE", null);
        assertNotNull("no demo card", issued);
        assertEquals(2, issued.getIntExtra("extra_operation_state", -1));
        product = issued.getIntExtra("extra_entity_instance_id", -1);
        reference = new ProductInfoType(app, product).getServiceReference();
        // taken: the generator threads of earlier starts, which run on, find nothing more
        for (File f : demo.listFiles()) {
            assertTrue(f.delete());
        }
        assertEquals(10, cbpRows("KEYS_STORAGE").size());
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    /** Delivers the stand-in server's pushes until the condition holds (bounded). */
    boolean whilePushing(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return await(() -> {
            deliverPushes();
            return condition.getAsBoolean();
        }, TIMEOUT_MS);
    }

    /**
     * The card the CMS way: the agent registered on the CMS with its push token, an HCE product
     * issued; it asks for its card profile, and the mobile check's secure session provisions the
     * profile and five single-use keys. NFC is switched on.
     */
    void serverCard() throws Exception {
        authenticate();
        runRegistrationService();
        assertTrue(await(() -> WalletService.getServiceState().getGcmUpdateState() == 2, TIMEOUT_MS));
        product = issueProduct("511$avantage_pro_cpb", "150.00");
        reference = new ProductInfoType(app, product).getServiceReference();
        assertTrue("no provisioning", whilePushing(() -> !broadcasts(MOBILE_CHECK).isEmpty()));
        assertEquals(5, cbpRows("KEYS_STORAGE").size());
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    // ---------------------------------------------------------------- the terminal

    IBinder hceBinder;
    final List<byte[]> answers = new ArrayList<>();
    Messenger terminal;

    /** Binds WalletHostApduService as the NFC service does; its answers come back to the terminal messenger. */
    void bindTerminal() {
        WalletHostApduService hceService = Robolectric.buildService(WalletHostApduService.class).create().get();
        hceBinder = hceService.onBind(new Intent("android.nfc.cardemulation.action.HOST_APDU_SERVICE"));
        terminal = new Messenger(new IMessenger.Stub() {
            @Override
            public void send(Message msg) {
                if (msg.what == 1) { // MSG_RESPONSE_APDU
                    answers.add(msg.getData().getByteArray("data"));
                }
            }
        });
    }

    /** One command APDU from the terminal (MSG_COMMAND_APDU); the answer, or null when none comes. */
    byte[] command(String apdu) throws Exception {
        answers.clear();
        Message m = Message.obtain(null, 0);
        Bundle data = new Bundle();
        data.putByteArray("data", bytes(apdu));
        m.setData(data);
        m.replyTo = terminal;
        new Messenger(hceBinder).send(m);
        shadowOf(Looper.getMainLooper()).idle();
        // the platform starts WalletService with the intent WalletHostApduService gave startService
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (new ComponentName(app, WalletService.class).equals(started.getComponent())) {
                send(started);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return answers.isEmpty() ? null : answers.get(0);
    }

    /** SELECT PPSE, SELECT AID, GPO (PDOL data given) and READ RECORD, each answered as the profile says. */
    void selectAndRead(String pdol) throws Exception {
        assertEquals(PPSE_FCI + "9000", hex(command(PPSE)));
        assertEquals("6F1A8407" + AID + "A50F500A4D617374657243617264870101" + "9000", hex(command(SELECT_AID)));
        assertEquals(GPO_RESPONSE + "9000", hex(command("80A80000" + String.format("%02X", pdol.length() / 2) + pdol + "00")));
        assertEquals(RECORD + "9000", hex(command("00B2011400")));
        assertEquals("6A83", hex(command("00B2021400")));
    }

    static byte[] tag(byte[] response, String tag) throws Exception {
        assertEquals("9000", hex(Arrays.copyOfRange(response, response.length - 2, response.length)));
        TlvObject template = TlvObject.parse(TlvTag.TagFormat.EMV, Arrays.copyOf(response, response.length - 2)).get(0);
        TlvObject found = template.lookupTlvObject(TlvTag.parse(TlvTag.TagFormat.EMV, tag));
        return found == null ? null : found.getValue();
    }

    // ---------------------------------------------------------------- the card's cryptography, done here

    static byte[] des(int mode, byte[] key, byte[] block) throws Exception {
        Cipher c = Cipher.getInstance(key.length == 8 ? "DES/ECB/NoPadding" : "DESede/ECB/NoPadding");
        byte[] k = key.length == 16 ? concat(key, Arrays.copyOf(key, 8)) : key;
        c.init(mode, new SecretKeySpec(k, key.length == 8 ? "DES" : "DESede"));
        return c.doFinal(block);
    }

    static byte[] concat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] p : parts) {
            byte[] n = Arrays.copyOf(all, all.length + p.length);
            System.arraycopy(p, 0, n, all.length, p.length);
            all = n;
        }
        return all;
    }

    /** ISO 9797-1 MAC algorithm 3 (retail MAC, DES, ISO 7816-4 padding) under a 16-byte key. */
    static byte[] retailMac(byte[] key, byte[] data) throws Exception {
        byte[] padded = Arrays.copyOf(concat(data, new byte[] {(byte) 0x80}), (data.length / 8 + 1) * 8);
        byte[] k1 = Arrays.copyOf(key, 8);
        byte[] h = new byte[8];
        for (int i = 0; i < padded.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                h[j] ^= padded[i + j];
            }
            h = des(Cipher.ENCRYPT_MODE, k1, h);
        }
        return des(Cipher.ENCRYPT_MODE, k1, des(Cipher.DECRYPT_MODE, Arrays.copyOfRange(key, 8, 16), h));
    }

    /** The UMD session key of a SUK with the mobile PIN worked in: each PIN byte, shifted left, XORed into bytes i and i+8. */
    static byte[] umd(byte[] suk, String pin) {
        byte[] key = Arrays.copyOfRange(suk, 2, 18);
        byte[] p = pin.getBytes();
        for (int i = 0; i < p.length; i++) {
            key[i] ^= (byte) (p[i] << 1);
            key[i + 8] ^= (byte) (p[i] << 1);
        }
        return key;
    }

    static byte[] md(byte[] suk) {
        return Arrays.copyOfRange(suk, 18, 34);
    }

    static byte[] atc(byte[] suk) {
        return Arrays.copyOfRange(suk, 82, 84);
    }

    static byte[] sha1(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }

    // ---------------------------------------------------------------- the jobs

    Intent job(String action, String... extras) {
        Intent intent = operationIntent(action, operation(product, action));
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        send(intent);
        return intent;
    }

    /** The result code kept in the process row of the job that end() saw finish. */
    int code;

    /**
     * The final broadcast of the job (state 0 or 2); its result code goes to {@link #code}, then the
     * caller acknowledges the result as the SDK does, so the operation can be started again.
     */
    Intent end(Intent sent) throws InterruptedException {
        final String uid = sent.getStringExtra("extra_process_uid");
        Intent answer = awaitBroadcast(sent.getAction(), i -> uid.equals(i.getStringExtra("extra_process_uid"))
                && i.getIntExtra("extra_operation_state", -1) != 1);
        assertNotNull("no answer to " + sent.getAction(), answer);
        String last = rows("process", "operation_id=?", Integer.toString(sent.getIntExtra("extra_operation_id", -1)))
                .get(0).get("last_code");
        code = last == null ? 0 : Integer.parseInt(last);
        resultProcessed(sent);
        return answer;
    }

    /** Rows of a CBP provider table. */
    List<Map<String, String>> cbpRows(String table) {
        List<Map<String, String>> result = new ArrayList<>();
        Cursor c = resolver.query(Uri.parse(CBP + table), null, "service_reference=?", new String[] {reference}, "_id ASC");
        try {
            while (c.moveToNext()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.put(c.getColumnName(i), c.getType(i) == Cursor.FIELD_TYPE_BLOB ? null : c.getString(i));
                }
                result.add(row);
            }
        } finally {
            c.close();
        }
        return result;
    }

    void enable(String... pin) throws InterruptedException {
        Intent enable = job(PAY_ENABLE, pin);
        Intent answer = end(enable);
        assertEquals(2, answer.getIntExtra("extra_operation_state", -1));
        assertEquals("true", answer.getStringExtra("is_cached"));
        assertEquals(ClientStatusCode.PAY_ENABLE.getCode(), code);
    }

    @Test
    public void checkPaymentAvailability() throws Exception {
        demoCard();
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);
        Intent nfcOff = end(job(CHECK));
        assertEquals(0, nfcOff.getIntExtra("extra_operation_state", -1));
        assertTrue(nfcOff.getStringExtra("response_error").contains("Payment availability nfc result"));
        assertEquals(ClientStatusCode.PAYMENT_AVAILABILITY_NFC_RESULT.getCode(), code);

        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        Intent check = job(CHECK);
        assertEquals(2, end(check).getIntExtra("extra_operation_state", -1));
        assertEquals(ClientStatusCode.CHECK_PAYMENT_AVAILABILITY.getCode(), code);

        // asked of the wallet, which has no card behind it
        Intent onWallet = operationIntent(CHECK, operation(walletEntity(), CHECK));
        send(onWallet);
        assertEquals(0, end(onWallet).getIntExtra("extra_operation_state", -1));
        assertEquals(CommonContentResponseCode.UNKNOWN_ERROR.getCode(), code);
    }

    @Test
    public void payEnableWithMobilePinThenMChipTap() throws Exception {
        demoCard();
        bindTerminal();
        // before pay enable the terminal gets no answer at all; the PPSE selection is still told
        assertNull(command(PPSE));
        assertEquals(1, broadcasts("com.ixnebex.mobilewallet.ACTION_CB_PPSE_SELECTED").size());

        String pin = "2468";
        enable("mobile_pin", pin);
        selectAndRead("830122");
        byte[] r = command("80AE80002D" + CDOL + "00");

        // ARQC: CVR = CVM entered 05 | ARQC A0, CRM country = terminal country 02 in byte 3
        byte[] cvr = bytes("A50000020000");
        byte[] acData = concat(Arrays.copyOf(bytes(CDOL), 29), bytes("1980"), atc(suks[0]), cvr);
        assertEquals("80", hex(tag(r, "9F27")));
        assertArrayEquals(atc(suks[0]), tag(r, "9F36"));
        assertEquals(hex(retailMac(umd(suks[0], pin), acData)), hex(tag(r, "9F26")));
        byte[] iad = bytes(IAD);
        System.arraycopy(cvr, 0, iad, 2, 6);
        System.arraycopy(retailMac(md(suks[0]), acData), 0, iad, 11, 5);
        iad[17] = (byte) 0xFF;
        assertEquals(hex(iad), hex(tag(r, "9F10")));

        // the single-use key is used up and the next one loaded; the transaction goes out
        List<Map<String, String>> used = cbpRows("cbp_transaction");
        assertEquals(1, used.size());
        assertEquals("1", used.get(0).get("token_id"));
        assertTrue(used.get(0).get("meta").contains("MCHIP_COMPLETED"));
        assertEquals(9, cbpRows("KEYS_STORAGE").size());
        assertEquals("2", cbpRows("KEYS_STORAGE").get(0).get("_id"));
        Intent paid = awaitBroadcast(SUCCESS, null);
        assertNotNull(paid);
        assertEquals("000000001500", hex(paid.getByteArrayExtra("com.ixnebex.mobilewallet.EXTRA_CB_AMOUNT")));
        assertEquals("0643", hex(paid.getByteArrayExtra("com.ixnebex.mobilewallet.EXTRA_CB_CURRENCY")));
        assertEquals(product, paid.getIntExtra("extra_entity_instance_id", -1));
        // one tap per pay enable
        assertEquals("6985", hex(command(PPSE)));
    }

    @Test
    public void declineBitInOneCvrByteDeclinesOffline() throws Exception {
        ciacDecline = "020000"; // the country bit of CVR byte 4 alone
        demoCard();
        bindTerminal();
        enable("mobile_pin", "2468");
        selectAndRead("830122");
        assertEquals("00", hex(tag(command("80AE80002D" + CDOL + "00"), "9F27"))); // AAC
    }

    @Test
    public void cdaAndMagstripeTapsWithTheCardsPin() throws Exception {
        demoCard();
        bindTerminal();
        enable(); // no mobile_pin extra: the card's own pin
        String pdol = "830B" + "0000000000000000" + "0643" + "22";
        selectAndRead(pdol);
        byte[] r = command("80AE90002D" + CDOL + "00");

        // CDA asked (P1 bit 10): CVR byte 1 gets 40, the cryptogram travels inside the signed data
        byte[] cvr = bytes("A54000020000");
        byte[] ac = retailMac(umd(suks[0], CARD_PIN), concat(Arrays.copyOf(bytes(CDOL), 29), bytes("1980"), atc(suks[0]), cvr));
        byte[] iad = tag(r, "9F10");
        assertEquals(hex(cvr), hex(Arrays.copyOfRange(iad, 2, 8)));
        assertNull(tag(r, "9F26"));
        byte[] sdad = tag(r, "9F4B");
        BigInteger n = icc.getModulus();
        byte[] block = new BigInteger(1, sdad).modPow(icc.getPublicExponent(), n).toByteArray();
        assertEquals(128, block.length);
        byte[] dynamic = concat(new byte[] {8}, Arrays.copyOfRange(suks[0], 66, 74), bytes("80"), ac,
                sha1(concat(bytes(pdol.substring(4)), bytes(CDOL), bytes("9F270180"), bytes("9F3602"), atc(suks[0]),
                        bytes("9F1012"), iad)));
        byte[] bb = new byte[128 - 63];
        Arrays.fill(bb, (byte) 0xBB);
        byte[] signed = concat(bytes("0501"), new byte[] {(byte) dynamic.length}, dynamic, bb, bytes("11223344"));
        assertEquals(hex(concat(bytes("6A"), Arrays.copyOf(signed, 128 - 22), sha1(signed), bytes("BC"))), hex(block));
        assertEquals("1", cbpRows("cbp_transaction").get(0).get("token_id"));

        // magstripe on the next pay enable: COMPUTE CRYPTOGRAPHIC CHECKSUM with the next key row
        enable();
        selectAndRead("830122");
        String ccc = "11223344" + "01" + "000000002500" + "0643" + "0643" + "00" + "261217" + "5411" + "22";
        r = command("802A8E8016" + ccc + "00");
        byte[] input = concat(bytes(PIN_IV), bytes("11223344"), atc(suks[0]));
        // ATC 0x0017 = 23: its last digit goes before the CVC3, the one before it before the other value
        byte[] umdOut = des(Cipher.ENCRYPT_MODE, umd(suks[0], CARD_PIN), input);
        byte[] mdOut = des(Cipher.ENCRYPT_MODE, md(suks[0]), input);
        int cvc3 = ((umdOut[6] & 0xFF) << 8 | umdOut[7] & 0xFF) % 1000 + 3 * 1000;
        int start = ((mdOut[0] & 0xFF) << 8 | mdOut[1] & 0xFF) % 1000 + 2 * 1000;
        assertEquals(String.format("%04X", cvc3), hex(tag(r, "9F61")));
        assertEquals(String.format("%04X", cvc3), hex(tag(r, "9F60")));
        assertEquals(String.format("%04X", start), hex(tag(r, "9F36")));
        assertEquals("001000", hex(tag(r, "DF4B")));
        List<Map<String, String>> used = cbpRows("cbp_transaction");
        assertEquals("2", used.get(1).get("token_id"));
        assertTrue(used.get(1).get("meta").contains("MAGSTRIPE_COMPLETED"));
        assertEquals(2, broadcasts(SUCCESS).size());
        assertEquals("000000002500", hex(broadcasts(SUCCESS).get(1).getByteArrayExtra("com.ixnebex.mobilewallet.EXTRA_CB_AMOUNT")));
    }

    @Test
    public void serverProvisionedCardPays() throws Exception {
        serverCard();
        bindTerminal();
        List<byte[]> keys = tsm.singleUseKeys(reference);
        assertNull(command(PPSE));
        enable("mobile_pin", "1234");
        assertTrue(hex(command(PPSE)).endsWith("9000"));
        assertTrue(hex(command(SELECT_AID)).endsWith("9000"));
        assertEquals("770E82021980940808010100100102019000", hex(command("80A8000003830122" + "00")));
        assertTrue(hex(command("00B2011400")).startsWith("70105A08"));
        byte[] r = command("80AE80002D" + CDOL + "00");

        // this profile masks the whole CVR away; its IAD is the CMS's own
        byte[] acData = concat(Arrays.copyOf(bytes(CDOL), 29), bytes("1980"), atc(keys.get(0)), new byte[6]);
        assertEquals(hex(retailMac(umd(keys.get(0), "1234"), acData)), hex(tag(r, "9F26")));
        byte[] iad = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(reference.getBytes("UTF-8")), 18);
        Arrays.fill(iad, 2, 10, (byte) 0);
        System.arraycopy(retailMac(md(keys.get(0)), acData), 0, iad, 11, 5);
        iad[17] = (byte) 0xFF;
        assertEquals(hex(iad), hex(tag(r, "9F10")));
        assertEquals(4, cbpRows("KEYS_STORAGE").size());
        assertTrue(cbpRows("cbp_transaction").get(0).get("meta").contains("MCHIP_COMPLETED"));
        assertNotNull(awaitBroadcast(SUCCESS, null));
    }

    @Test
    public void withoutKeysPaymentWaitsForTheServersNextKeys() throws Exception {
        serverCard();
        int sessions = broadcasts("com.ixnebex.mobilewallet.cbp.ACTION_AUTHORIZE_SECURE_SESSION").size();
        tsm.remoteManagement(WALLET_ID, "REMOTEWIPE", reference);
        assertTrue(whilePushing(() -> broadcasts("com.ixnebex.mobilewallet.cbp.ACTION_AUTHORIZE_SECURE_SESSION").size() > sessions));
        assertEquals(0, cbpRows("KEYS_STORAGE").size());

        // pay enable has no key to work the PIN into
        Intent enable = job(PAY_ENABLE, "mobile_pin", "1234");
        assertEquals(0, end(enable).getIntExtra("extra_operation_state", -1));
        assertEquals(1, broadcasts("com.ixnebex.mobilewallet.ACTION_CB_NOT_ENOUGH_KEYSETS").size());

        // the availability check asks for a mobile check and answers only when the keys are there
        int checks = broadcasts(MOBILE_CHECK).size();
        Intent check = job(CHECK);
        String uid = check.getStringExtra("extra_process_uid");
        assertTrue(whilePushing(() -> broadcasts(MOBILE_CHECK).size() > checks));
        Intent answer = awaitBroadcast(CHECK, i -> uid.equals(i.getStringExtra("extra_process_uid")));
        assertNotNull(answer);
        assertEquals(2, answer.getIntExtra("extra_operation_state", -1));
        assertEquals(1, broadcasts(CHECK).stream().filter(i -> uid.equals(i.getStringExtra("extra_process_uid"))).count());
        assertEquals(5, cbpRows("KEYS_STORAGE").size());
        assertEquals(List.of("GETDEVICEINFORMATION", "PROVISIONSUK"), proofActions().subList(4, 6));
        // the cached card has taken the new keys: pay enable works at once
        resultProcessed(check);
        enable("mobile_pin", "1234");
    }

    List<String> proofActions() {
        List<String> actions = new ArrayList<>();
        for (String[] proof : tsm.proofs()) {
            actions.add(proof[0]);
        }
        return actions;
    }

    @Test
    public void payDisableAndForcePayDisable() throws Exception {
        demoCard();
        bindTerminal();
        enable("mobile_pin", CARD_PIN);
        assertEquals(PPSE_FCI + "9000", hex(command(PPSE)));
        Intent disable = job(PAY_DISABLE);
        assertEquals(2, end(disable).getIntExtra("extra_operation_state", -1));
        assertEquals(ClientStatusCode.PAY_DISABLE.getCode(), code);
        assertNull(command(PPSE));
        // disabling again, with nothing enabled, is no mistake for the code
        assertEquals(2, end(job(PAY_DISABLE)).getIntExtra("extra_operation_state", -1));

        // force pay disable is a script-looper action; in the mock secure element it changes nothing for HCE
        enable("mobile_pin", CARD_PIN);
        Intent force = job(FORCE_PAY_DISABLE);
        assertEquals(2, end(force).getIntExtra("extra_operation_state", -1));
        assertEquals(ClientStatusCode.FORCE_DISABLE_SE.getCode(), code);
        assertEquals(PPSE_FCI + "9000", hex(command(PPSE)));
        assertEquals(10, cbpRows("KEYS_STORAGE").size());
    }

    @Test
    public void payDisableAnswersAfterAFailedEnable() throws Exception {
        demoCard();
        bindTerminal();
        // a PIN longer than the session key's halves: the enable fails
        assertEquals(0, end(job(PAY_ENABLE, "mobile_pin", "123456789")).getIntExtra("extra_operation_state", -1));
        assertEquals(2, end(job(PAY_DISABLE)).getIntExtra("extra_operation_state", -1));
        // no disable is left waiting to switch the next enable off
        enable("mobile_pin", CARD_PIN);
        assertEquals(PPSE_FCI + "9000", hex(command(PPSE)));
    }

    @Test
    public void defaultCardAndFastPaymentRouting() throws Exception {
        demoCard();
        Intent toService = new Intent(app, WalletService.class).setAction(BaseWalletService.ACTION_ROUTE_SERVICE);
        Intent toFastPayment = new Intent(app, WalletService.class).setAction(BaseWalletService.ACTION_ROUTE_FAST_PAYMENT);
        send(toService);
        assertFalse(BaseWalletService.IS_FAST_PAYMENT);
        // no default card yet: fast payment is not taken
        send(toFastPayment);
        assertFalse(BaseWalletService.IS_FAST_PAYMENT);

        Intent enable = job(ENABLE_DEFAULT);
        assertEquals(2, end(enable).getIntExtra("extra_operation_state", -1));
        assertEquals(ClientStatusCode.ENABLE_DEFAULT_SLOT.getCode(), code);
        assertEquals(reference, rows("wallet_state", null).get(0).get("default_card"));
        send(toFastPayment);
        assertTrue(BaseWalletService.IS_FAST_PAYMENT);

        Intent disable = job(DISABLE_DEFAULT);
        assertEquals(2, end(disable).getIntExtra("extra_operation_state", -1));
        assertEquals(ClientStatusCode.DISABLE_DEFAULT_SLOT.getCode(), code);
        assertNull(rows("wallet_state", null).get(0).get("default_card"));
        send(toService);
        send(toFastPayment);
        assertFalse(BaseWalletService.IS_FAST_PAYMENT);
    }
}
