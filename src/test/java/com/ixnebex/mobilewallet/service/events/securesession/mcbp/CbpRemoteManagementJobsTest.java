/*
 * Drives remote management of a cloud-based payment card end to end against the tsm server's CMS
 * endpoints, inspecting the server's call log, pushes and proofs together with the CBP provider
 * tables. registered() authenticates and delivers the push token, so the agent is on the CMS;
 * hceCard() then issues a product and delivers pushes until the mobile check's secure session
 * closes. hceCard stores the issued product entity in the product field, which later operation
 * intents (pay enable, PIN change and reset) are built on, so those intents must come after it.
 * The session, count and blob helpers read the secure-session, profile and keyset rows that the
 * assertions compare with what the CMS received.
 */
package com.ixnebex.mobilewallet.service.events.securesession.mcbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.evritro.wallet.sdk.service.content.MWAPIContentProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnebex.cbpwallet.content.CBPKeysetsColumns;
import com.ixnebex.cbpwallet.content.CBPProfileColumns;
import com.ixnebex.cbpwallet.content.CBPSecureSessionColumns;
import com.ixnebex.mobilewallet.WalletTestHost;
import com.ixnebex.mobilewallet.service.WalletService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ru.telvilor.innovation.tsm.smartcard.utils.HexString;
import stubs.tsm.TsmStandIn;

/**
 * Remote management of the cloud-based payment card over the CMS secure session, against the
 * stand-in server's CMS side: agent registration, HCE registration, the RNS push and its session
 * (card profile and single-use keys, device information, mobile PIN, wipes) and the recovery.
 */
@RunWith(RobolectricTestRunner.class)
public class CbpRemoteManagementJobsTest extends WalletTestHost {

    /**
     * CMS endpoints are counted by prefixing an endpoint name, as in tsm.calls(CMS + "activate").
     */
    static final String CMS = "/wallet-admin/cms/api/mcbp/api/1/0/";
    static final String REGISTER_AGENT = "/wallet-admin/cms/api/rns/registerAgent";
    static final String HCE_OFFER = "511$avantage_pro_cpb";
    static final String ISSUE = "com.ixnebex.mobilewallet.ACTION_COMMAND_ISSUE_SERVICE";
    static final String MOBILE_CHECK = "com.ixnebex.mobilewallet.cbp.ACTION_MOBILE_CHECK";
    static final String AUTHORIZE = "com.ixnebex.mobilewallet.cbp.ACTION_AUTHORIZE_SECURE_SESSION";
    static final String REGISTER_HCE = "com.ixnebex.mobilewallet.cbp.ACTION_REGISTER_HCE";
    static final String PAY_ENABLE = "com.evritro.mobilewallet.ACTION_PAY_ENABLE";
    static final String CHANGE_PIN = "com.evritro.mobilewallet.ACTION_CHANGE_MOBILE_PIN";
    static final String RESET_PIN = "com.evritro.mobilewallet.ACTION_RESET_MOBILE_PIN";
    /** Single-use keys the stand-in CMS provisions at a time. */
    static final int KEYS_PER_PROVISION = 5;

    /** The product entity of the last card issued by hceCard. */
    private int product;

    @Override
    protected boolean hce() {
        // Every test in this class runs with the host's hce() hook returning true.
        return true;
    }

    /**
     * Registration waits for the push token: authenticate alone sends nothing to registerAgent,
     * and a GCM update state of 2 marks it done.
     */
    @Test
    public void agentIsRegisteredOnCmsWhenThePushTokenArrives() throws Exception {
        int wallet = authenticate();
        assertTrue(tsm.calls(REGISTER_AGENT).isEmpty());

        runRegistrationService();
        assertTrue(await(() -> WalletService.getServiceState().getGcmUpdateState() == 2, TIMEOUT_MS));
        // Exactly one successful transport-key fetch precedes the registration.
        assertEquals(1, tsm.calls(CMS + "getMpaTransportKey").stream().filter(c -> c.status == 200).count());
        JsonObject body = tsm.calls(REGISTER_AGENT).get(0).json();
        assertEquals(WalletService.getServiceState().getGcmToken(), body.get("agentGcmId").getAsString());
        JsonObject key = body.getAsJsonArray("mpaTransportKeys").get(0).getAsJsonObject();
        assertEquals(WALLET_ID, key.get("walletUid").getAsString());
        Map<String, Object> session = secureSession(wallet);
        // The wrapped transport key sent to the CMS is the rgk kept in the session row; the byte
        // lengths check that both master keys (16 bytes) and the MPA id (8 bytes) were stored.
        assertEquals(session.get("rgk"), key.get("mpaTransportKeyEnc").getAsString());
        assertEquals(32, ((String) session.get("transport_key")).length());
        assertEquals(0, session.get("hsm_mode"));
        assertEquals(16, ((byte[]) session.get("cms_mk_conf")).length);
        assertEquals(16, ((byte[]) session.get("cms_mk_mak")).length);
        assertEquals(8, ((byte[]) session.get("cms_mpa_id")).length);

        // the same token again: registered already, nothing is sent
        runRegistrationService();
        // Still one call after the second run.
        assertEquals(1, tsm.calls(REGISTER_AGENT).size());
    }

    /**
     * Before the agent is registered, the activate request carries no rgk and the process ends in
     * state 0. Afterwards it carries the stored rgk, and the 16-byte confidentiality master key is
     * replaced.
     */
    @Test
    public void hceRegistrationReplacesTheMasterKeys() throws Exception {
        int wallet = authenticate();
        // before the agent is registered there is no wrapped transport key: the CMS refuses
        Intent early = operationIntent(REGISTER_HCE, operation(wallet, REGISTER_HCE));
        send(early);
        // The HTTP exchange itself succeeds with status 200; the refusal comes from the content of
        // the answer, and the process then ends in state 0.
        assertTrue(await(() -> tsm.calls(CMS + "activate").stream().anyMatch(c -> c.status == 200), TIMEOUT_MS));
        assertTrue(await(() -> processState(early) == 0, TIMEOUT_MS));
        assertFalse(tsm.calls(CMS + "activate").get(0).json().has("rgk"));

        runRegistrationService();
        assertTrue(await(() -> WalletService.getServiceState().getGcmUpdateState() == 2, TIMEOUT_MS));
        byte[] mkConf = (byte[]) secureSession(wallet).get("cms_mk_conf");
        Intent registration = operationIntent(REGISTER_HCE, operation(wallet, REGISTER_HCE));
        send(registration);
        assertTrue(await(() -> processState(registration) == 2, TIMEOUT_MS));
        List<TsmStandIn.Call> calls = tsm.calls(CMS + "activate");
        // The last activate call is taken because the early, refused one is first in the log.
        JsonObject body = calls.get(calls.size() - 1).json();
        assertEquals(WALLET_ID, body.get("paymentAppInstanceId").getAsString());
        assertEquals(app.getPackageName(), body.get("paymentAppProviderId").getAsString());
        assertEquals(secureSession(wallet).get("rgk"), body.get("rgk").getAsString());
        assertEquals(32, body.get("deviceFingerprint").getAsString().length());
        byte[] newConf = (byte[]) secureSession(wallet).get("cms_mk_conf");
        assertEquals(16, newConf.length);
        // mkConf was read after agent registration but before activation, so the two arrays must
        // differ.
        assertFalse(java.util.Arrays.equals(mkConf, newConf));

        // the new keys are the CMS's: a session opened under them runs to its end
        hceCard();
    }

    /**
     * One mobile check: authentication echoes the push's sessionId, sends the stored MPA id in hex
     * and a 64-character code, then three proofs run in order.
     */
    @Test
    public void pushOpensSecureSessionThatProvisionsTheCardReadyToPay() throws Exception {
        int wallet = registered();
        String reference = hceCard();

        assertEquals(1, tsm.calls(CMS + "requestMobileCheck").size());
        Map<String, String> push = tsm.pushes().get(0);
        JsonObject auth = tsm.calls(CMS + "notification/authenticate").get(0).json();
        assertEquals(push.get("sessionId"), auth.get("sessionId").getAsString());
        assertEquals(HexString.hexify((byte[]) secureSession(wallet).get("cms_mpa_id")),
                auth.get("cmsMPAId").getAsString());
        assertEquals(64, auth.get("authenticationCode").getAsString().length());
        assertEquals(List.of("GETDEVICEINFORMATION", "PROVISIONCP", "PROVISIONSUK"), proofActions());
        Map<String, Object> session = secureSession(wallet);
        assertEquals(16, ((byte[]) session.get("cms_sk_conf")).length);
        assertEquals(16, ((byte[]) session.get("cms_sk_mak")).length);
        // The raw RNS message kept in the session, hexified, equals the push's data field.
        assertEquals(HexString.hexify((byte[]) session.get("rns_msg")), push.get("data"));

        // stored WhiteBox-encrypted: not the plain JSON the CMS sent
        assertEquals(1, count(CBPProfileColumns.CONTENT_URI, reference));
        assertEquals(KEYS_PER_PROVISION, count(CBPKeysetsColumns.CONTENT_URI, reference));
        // A first byte of '{' or '[' would mean plain JSON was stored, so each must differ.
        assertFalse(blob(CBPProfileColumns.CONTENT_URI, reference, "encrypted_card_profile")[0] == '{');
        assertFalse(blob(CBPKeysetsColumns.CONTENT_URI, reference, "encrypted_keyset")[0] == '[');

        // ready for a tap: payment is enabled from the decrypted profile and a single-use key
        Intent pay = operationIntent(PAY_ENABLE, operation(product, PAY_ENABLE));
        pay.putExtra("mobile_pin", "1234");
        send(pay);
        awaitState(pay, 2);
    }

    /**
     * A second card gets its own session, in which device information reports only the first card
     * with all of its keys. Only then are the second card's keys provisioned, leaving both cards
     * with KEYS_PER_PROVISION.
     */
    @Test
    public void mobileCheckReportsLoadedCardsAndGetsOnlyWhatIsMissing() throws Exception {
        registered();
        String first = hceCard();
        String second = hceCard("512$second_cpb");

        assertEquals(2, tsm.calls(CMS + "requestMobileCheck").size());
        List<String[]> proofs = tsm.proofs();
        assertEquals(List.of("GETDEVICEINFORMATION", "PROVISIONCP", "PROVISIONSUK",
                "GETDEVICEINFORMATION", "PROVISIONCP", "PROVISIONSUK"), proofActions());
        // proofs.get(3) is the second session's GETDEVICEINFORMATION. Its deviceInformation is a
        // JSON string inside the JSON body, so it is parsed twice before MPA_Data is read.
        JsonObject info = JsonParser.parseString(JsonParser.parseString(proofs.get(3)[1]).getAsJsonObject()
                .get("deviceInformation").getAsString()).getAsJsonObject().getAsJsonObject("MPA_Data");
        assertEquals(0, info.getAsJsonObject("MPA_SpecificData").get("version").getAsInt());
        assertEquals("INITIALIZED", info.getAsJsonObject("MPA_SpecificData").get("status").getAsString());
        assertEquals(1, info.getAsJsonArray("cardProfiles").size());
        JsonObject log = info.getAsJsonArray("cardProfiles").get(0).getAsJsonObject();
        assertEquals(first, log.get("DC_ID").getAsString());
        assertEquals(KEYS_PER_PROVISION, log.get("numberOfKeysLoaded").getAsInt());
        assertEquals(KEYS_PER_PROVISION, count(CBPKeysetsColumns.CONTENT_URI, second));
        assertEquals(KEYS_PER_PROVISION, count(CBPKeysetsColumns.CONTENT_URI, first));
    }

    @Test
    public void mobilePinIsChangedOverSecureSession() throws Exception {
        registered();
        String reference = hceCard();
        Intent change = operationIntent(CHANGE_PIN, operation(product, CHANGE_PIN));
        change.putExtra("old_mobile_pin", "1234");
        change.putExtra("new_mobile_pin", "5678");
        send(change);
        // a reset while the change is under way is refused at once
        Intent reset = operationIntent(RESET_PIN, operation(product, RESET_PIN));
        reset.putExtra("new_mobile_pin", "0000");
        reset.putExtra("keyword", "word");
        send(reset);
        // The reset ends in state 0 without any push being delivered, so it never reached a
        // session.
        awaitState(reset, 0);

        // awaitSession delivers pushes until the change's own process broadcasts a finished state.
        Intent done = awaitSession(change);
        assertEquals(2, done.getIntExtra("extra_operation_state", -1));
        assertEquals(reference, tsm.calls(CMS + "requestMobilePinChange").get(0).body);
        assertEquals("{\"oldPin\":\"1234\",\"newPin\":\"5678\"}", activationProof("CHANGEMOBILEPIN"));
        // a mobile check follows the new PIN
        assertTrue(await(() -> tsm.calls(CMS + "requestMobileCheck").size() == 2, TIMEOUT_MS));
        assertTrue(tsm.calls("/wallet-admin/api/wallet/mcbp/mobilepin/reset/request").isEmpty());
    }

    /**
     * A reset without a code word still reaches the server once but ends in state 0 with an error.
     * The one with a code word is the second request, at index 1, and finishes in its session.
     */
    @Test
    public void mobilePinIsResetWithTheCodeWord() throws Exception {
        registered();
        String reference = hceCard();
        String resetPath = "/wallet-admin/api/wallet/mcbp/mobilepin/reset/request";
        Intent noWord = operationIntent(RESET_PIN, operation(product, RESET_PIN));
        noWord.putExtra("new_mobile_pin", "4321");
        send(noWord);
        assertNotNull(awaitState(noWord, 0).getStringExtra("response_error"));
        assertEquals(1, tsm.calls(resetPath).size());
        resultProcessed(noWord);

        Intent reset = operationIntent(RESET_PIN, operation(product, RESET_PIN));
        reset.putExtra("new_mobile_pin", "4321");
        reset.putExtra("keyword", "my word");
        send(reset);
        assertEquals(2, awaitSession(reset).getIntExtra("extra_operation_state", -1));
        JsonObject body = tsm.calls(resetPath).get(1).json();
        assertEquals(reference, body.get("serviceReference").getAsString());
        assertEquals("my word", body.get("codeWord").getAsString());
        assertEquals("{\"newPin\":\"4321\"}", activationProof("RESETMOBILEPIN"));
    }

    /**
     * REMOTEWIPE removes only keysets, DELETE removes the profile but keeps the session, and
     * RESETMPA removes the secure session.
     */
    @Test
    public void cmsWipesKeysThenProfileThenTheSession() throws Exception {
        int wallet = registered();
        String reference = hceCard();

        remoteManagement("REMOTEWIPE", reference);
        assertEquals(0, count(CBPKeysetsColumns.CONTENT_URI, reference));
        assertEquals(1, count(CBPProfileColumns.CONTENT_URI, reference));

        remoteManagement("DELETE", reference);
        assertEquals(0, count(CBPProfileColumns.CONTENT_URI, reference));
        assertNotNull(secureSession(wallet));

        remoteManagement("RESETMPA", reference);
        assertNull(secureSession(wallet));
        // The first three proofs belong to hceCard's provisioning session, so this test's actions
        // occupy indexes 3 to 5.
        assertEquals(List.of("REMOTEWIPE", "DELETE", "RESETMPA"), proofActions().subList(3, 6));
    }

    @Test
    public void requestProfileAndTokensGoNoFurtherThanTheService() throws Exception {
        registered();
        String reference = hceCard();
        // Calls logged before the two requests are skipped below.
        int calls = tsm.calls().size();
        String[] actions = {"com.evritro.mobilewallet.ACTION_REQUEST_PROFILE", "com.evritro.mobilewallet.ACTION_REQUEST_TOKENS"};
        for (String action : actions) {
            send(operationIntent(action, operation(product, action)));
        }
        // both end in WalletServiceInterfaceImpl's deprecated stubs, which only log
        Thread.sleep(500);
        for (TsmStandIn.Call call : tsm.calls().subList(calls, tsm.calls().size())) {
            assertTrue(call.path, call.path.startsWith("/wallet-admin/api/mw/event/"));
        }
        for (String action : actions) {
            assertTrue(action, broadcasts(action).isEmpty());
        }
        assertEquals(KEYS_PER_PROVISION, count(CBPKeysetsColumns.CONTENT_URI, reference));
    }

    /**
     * A push for another wallet changes nothing. A push with another HSM mode wipes the card's
     * profile and keys and registers the agent again, with hsm_mode 0 stored afterwards. A push
     * whose data fails its MAC also registers again.
     */
    @Test
    public void changedHsmModeOrBadRnsMessageRegistersTheAgentAgain() throws Exception {
        int wallet = registered();
        String reference = hceCard();
        // Copied so each variant below starts from the original push.
        Map<String, String> push = new HashMap<>(tsm.pushes().get(0));

        // a push for a wallet this device does not hold is dropped
        Map<String, String> stranger = new HashMap<>(push);
        stranger.put("walletUid", "someone-else");
        pushMessage(stranger);
        assertEquals(1, tsm.calls(REGISTER_AGENT).size());
        assertEquals(1, count(CBPProfileColumns.CONTENT_URI, reference));

        // another HSM mode: card data wiped, agent registered again
        Map<String, String> moved = new HashMap<>(push);
        moved.put("mode", "1");
        pushMessage(moved);
        assertEquals(0, count(CBPProfileColumns.CONTENT_URI, reference));
        assertEquals(0, count(CBPKeysetsColumns.CONTENT_URI, reference));
        assertTrue(await(() -> tsm.calls(REGISTER_AGENT).size() == 2
                && WalletService.getServiceState().getGcmUpdateState() == 2, TIMEOUT_MS));
        // Polled because the session row is rewritten only after the new registration.
        assertTrue(await(() -> Integer.valueOf(0).equals(secureSession(wallet).get("hsm_mode")), TIMEOUT_MS));

        // an RNS message whose MAC fails: crypto failure, registered again
        Map<String, String> tampered = new HashMap<>(push);
        String data = push.get("data");
        // The last two hex characters become "00", or "01" if they already were "00", so the data
        // always differs from the original.
        tampered.put("data", data.substring(0, data.length() - 2) + (data.endsWith("00") ? "01" : "00"));
        pushMessage(tampered);
        assertTrue(await(() -> tsm.calls(REGISTER_AGENT).size() == 3, TIMEOUT_MS));
        // Authentication was reached only by the original session, so the tampered message never
        // opened one.
        assertTrue(tsm.calls(CMS + "notification/authenticate").size() == 1);
    }

    // ---------------------------------------------------------------- helpers

    /** J1, then the push token: the agent is registered on the CMS; returns the wallet entity. */
    private int registered() throws InterruptedException {
        int wallet = authenticate();
        runRegistrationService();
        assertTrue("agent not registered",
                await(() -> WalletService.getServiceState().getGcmUpdateState() == 2, TIMEOUT_MS));
        return wallet;
    }

    private String hceCard() throws InterruptedException {
        return hceCard(HCE_OFFER);
    }

    /**
     * Issues an HCE product (the SDK's product entity, then ACTION_COMMAND_ISSUE_SERVICE); it comes
     * back ACTIVE and asking for its card profile, which starts a mobile check, whose secure session
     * provisions the profile and keys. Returns the service reference once the session is closed.
     */
    private String hceCard(String offer) throws InterruptedException {
        // Looks up the caller's product entity for the offer in the SDK provider, using the same
        // filter that P2pJobsTest's product helper applies.
        Cursor c = resolver.query(MWAPIContentProvider.ENTITY_CONTENT_URI, null,
                "api_key=? AND token=? AND client_id=? AND wallet_entity_id=? AND entity_id=? AND entity_type=?",
                new String[] {API_KEY, token, CLIENT_ID, WALLET_ENTITY_ID, offer, "1"}, null);
        assertNotNull(c);
        try {
            assertTrue(c.moveToFirst());
            product = Integer.parseInt(c.getString(c.getColumnIndex("_id")));
        } finally {
            c.close();
        }
        // The broadcast count is taken before issuing, so the new session's broadcast lands at
        // index checks.
        int checks = broadcasts(MOBILE_CHECK).size();
        Intent issue = operationIntent(ISSUE, operation(product, ISSUE));
        issue.putExtra("extra_request_params", new Bundle());
        send(issue);
        // The service reference comes from the issue operation's final broadcast in state 2.
        String reference = awaitState(issue, 2).getStringExtra("serviceReference");
        assertNotNull(reference);
        // the session closes on the mobile check's operation
        assertTrue("no secure session", session(() -> broadcasts(MOBILE_CHECK).size() > checks));
        // The check's own broadcast, at index checks, must report state 2, not just exist.
        assertEquals(2, broadcasts(MOBILE_CHECK).get(checks).getIntExtra("extra_operation_state", -1));
        return reference;
    }

    /** Delivers the server's pushes until the condition holds (bounded). */
    private boolean session(BooleanSupplier condition) throws InterruptedException {
        // Each poll first delivers any pending pushes and then tests the condition, so the session
        // advances while it is waited on; it gives up after TIMEOUT_MS.
        return await(() -> {
            deliverPushes();
            return condition.getAsBoolean();
        }, TIMEOUT_MS);
    }

    /** The CMS opens a session of its own for the service request; waits until it has closed. */
    private void remoteManagement(String action, String reference) throws Exception {
        // The AUTHORIZE broadcast count before the request marks the point after which a new one
        // means the session has closed.
        int closed = broadcasts(AUTHORIZE).size();
        tsm.remoteManagement(WALLET_ID, action, reference);
        assertTrue(action, session(() -> broadcasts(AUTHORIZE).size() > closed));
    }

    /** Delivers the pushes until the operation's process ends (state 0 or 2); its broadcast. */
    private Intent awaitSession(Intent sent) throws InterruptedException {
        // A broadcast counts only if it carries the sent process uid and a state other than 1. A
        // broadcast missing the state extra defaults to 1 and is skipped.
        String uid = sent.getStringExtra("extra_process_uid");
        List<Intent> found = new ArrayList<>();
        assertTrue(session(() -> {
            for (Intent i : broadcasts(sent.getAction())) {
                if (uid.equals(i.getStringExtra("extra_process_uid")) && i.getIntExtra("extra_operation_state", 1) != 1) {
                    found.add(i);
                    return true;
                }
            }
            return false;
        }));
        // The lambda cannot return the intent, so it is passed out through the found list.
        return found.get(0);
    }

    /** The state of the operation's last finished process in the provider's process table (-1 while there is none). */
    private int processState(Intent sent) {
        // Rows are scanned in order and each row whose state is not "1" overwrites the result, so
        // the last finished row wins and -1 remains if none has finished.
        int state = -1;
        for (Map<String, String> row : rows("process", "operation_id=?",
                Integer.toString(sent.getIntExtra("extra_operation_id", -1)))) {
            if (!"1".equals(row.get("state"))) {
                state = Integer.parseInt(row.get("state"));
            }
        }
        return state;
    }

    private List<String> proofActions() {
        List<String> actions = new ArrayList<>();
        for (String[] proof : tsm.proofs()) {
            actions.add(proof[0]);
        }
        return actions;
    }

    /** The activationProof the app sent for the (last) service request of that name. */
    private String activationProof(String action) {
        // Later matches overwrite earlier ones, so the last proof of that action is returned, or
        // null if there is none.
        String found = null;
        for (String[] proof : tsm.proofs()) {
            if (proof[0].equals(action)) {
                found = JsonParser.parseString(proof[1]).getAsJsonObject().get("activationProof").getAsString();
            }
        }
        return found;
    }

    /** The wallet's CBP secure-session row (newest), or null. */
    private Map<String, Object> secureSession(int wallet) {
        // Sorted by _id descending so moveToFirst reaches the newest row.
        Cursor c = resolver.query(CBPSecureSessionColumns.CONTENT_URI, null, "entity_id=?",
                new String[] {Integer.toString(wallet)}, "_id DESC");
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            Map<String, Object> row = new HashMap<>();
            for (int i = 0; i < c.getColumnCount(); i++) {
                int type = c.getType(i);
                // Blobs become byte[], integers Integer and everything else String, which is why
                // the tests cast the values as they do.
                row.put(c.getColumnName(i), type == Cursor.FIELD_TYPE_BLOB ? c.getBlob(i)
                        : type == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getInt(i) : c.getString(i));
            }
            return row;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Rows of a CBP provider table for the service reference. */
    private int count(Uri table, String reference) {
        Cursor c = resolver.query(table, null, "service_reference=?", new String[] {reference}, null);
        try {
            // -1 for a null cursor keeps a failed query apart from zero rows.
            return c == null ? -1 : c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Reads the column from the first matching row only and fails if there is none.
     */
    private byte[] blob(Uri table, String reference, String column) {
        Cursor c = resolver.query(table, null, "service_reference=?", new String[] {reference}, null);
        try {
            assertTrue(c.moveToFirst());
            return c.getBlob(c.getColumnIndex(column));
        } finally {
            c.close();
        }
    }
}
