package com.ixnebex.mobilewallet.service.events.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.evritro.wallet.sdk.service.content.MWAPIContentProvider;
import com.google.gson.JsonObject;
import com.ixnebex.mobilewallet.WalletTestHost;
import com.ixnebex.mobilewallet.content.columns.operations.ProcessColumns;
import com.ixnebex.mobilewallet.service.ClientStatusCode;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import stubs.tsm.TsmStandIn;

/**
 * Person-to-person transfers onto an issued product: the fee and the limits of a transfer, the
 * transfer itself, from a card, a card saved on the server (by its uid) or a phone, and saving
 * and dropping a card's details. The stand-in computes the fee (1.5% of the amount), holds the
 * limits (10.00 to 75000.00) and the saved cards, and numbers the transfers.
 */
@RunWith(RobolectricTestRunner.class)
public class P2pJobsTest extends WalletTestHost {

    private static final String P2P = "com.evritro.mobilewallet.ACTION_COMMAND_";
    private static final String COMMISSION = P2P + "REQUEST_P2P_COMMISION";
    private static final String COMMISSION_BY_UID = P2P + "REQUEST_P2P_COMISSION_BY_UID";
    private static final String COMMISSION_BY_PHONE = P2P + "REQUEST_P2P_COMMISION_BY_PHONE";
    private static final String LIMITS = P2P + "REQUEST_P2P_LIMITS";
    private static final String LIMITS_BY_PHONE = P2P + "REQUEST_P2P_LIMITS_BY_PHONE";
    private static final String TRANSFER = P2P + "REQUEST_P2P_TRANSFER";
    private static final String TRANSFER_BY_UID = P2P + "REQUEST_P2P_TRANSFER_BY_UID";
    private static final String TRANSFER_BY_PHONE = P2P + "REQUEST_P2P_TRANSFER_BY_PHONE";
    private static final String SAVE = P2P + "P2P_SAVE_DETAILS";
    private static final String DROP = P2P + "P2P_DROP_DETAILS";
    private static final String ISSUE = "com.ixnebex.mobilewallet.ACTION_COMMAND_ISSUE_SERVICE";
    private static final String BLOCK = "com.ixnebex.mobilewallet.ACTION_CHANGE_STATE.ACTION_BLOCK_PRODUCT";
    private static final String PATH = "/wallet-admin/api/wallet/p2p/";

    private static final String PAN = "4276000011112222";
    private static final String MSISDN = "79001234567";

    /** The caller's product entity for the offer descriptor, made by the provider as the SDK's query makes it. */
    private int product(String descriptor) {
        Cursor c = resolver.query(MWAPIContentProvider.ENTITY_CONTENT_URI, null,
                "api_key=? AND token=? AND client_id=? AND wallet_entity_id=? AND entity_id=? AND entity_type=?",
                new String[] {API_KEY, token, CLIENT_ID, WALLET_ENTITY_ID, descriptor, "1"}, null);
        assertNotNull(c);
        try {
            assertTrue(c.moveToFirst());
            return Integer.parseInt(c.getString(c.getColumnIndex("_id")));
        } finally {
            c.close();
        }
    }

    /** An authenticated wallet with a product issued on the stand-in (the transfers' target). */
    private int issuedProduct() throws InterruptedException {
        authenticate();
        int product = product("100$200");
        Intent issue = start(ISSUE, product);
        issue.putExtra("extra_request_params", new Bundle());
        issue.putExtra("extra_main_payment_info", "{\"mAmount\":\"150.00\",\"mCurrency\":\"RUB\"}");
        send(issue);
        awaitState(issue, 2);
        assertNotNull(reference(product));
        return product;
    }

    private String reference(int product) {
        return new ProductInfoType(app, product).getServiceReference();
    }

    /** A caller's intent for the action on the product's operation, extras as name/value pairs (not sent yet). */
    private Intent start(String action, int product, String... extras) {
        Intent intent = operationIntent(action, operation(product, action));
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    private Intent run(String action, int product, int state, String... extras) throws InterruptedException {
        Intent intent = start(action, product, extras);
        send(intent);
        return awaitState(intent, state);
    }

    private Intent cardIntent(String action, int product, String amount) {
        return start(action, product, "amount", amount, "currency", "RUB", "cvv", "123", "pan", PAN,
                "expiryMonth", "12", "expiryYear", "2030");
    }

    private String saveCard(int product) throws InterruptedException {
        Intent saved = run(SAVE, product, 2, "pan", PAN, "expiryMonth", "12", "expiryYear", "2030");
        String cardUid = saved.getStringExtra("cardDetailsUID");
        assertNotNull(cardUid);
        return cardUid;
    }

    private JsonObject lastBody(String path) {
        List<TsmStandIn.Call> calls = tsm.calls(PATH + path);
        assertFalse("no request to " + path, calls.isEmpty());
        return calls.get(calls.size() - 1).json();
    }

    /** The last code of the sent operation's process row, as the provider holds it. */
    private int processCode(Intent sent) {
        Cursor c = resolver.query(ProcessColumns.CONTENT_URI, null, ProcessColumns.OPERATION_ID + "=?",
                new String[] {Integer.toString(sent.getIntExtra("extra_operation_id", -1))}, null);
        assertNotNull(c);
        try {
            assertTrue(c.moveToLast());
            return c.getInt(c.getColumnIndex(ProcessColumns.LAST_CODE));
        } finally {
            c.close();
        }
    }

    /** Job: the fee of a card transfer; first an amount under the limit, which the server refuses. */
    @Test
    public void commissionFromCard() throws Exception {
        int product = issuedProduct();
        Intent tooSmall = cardIntent(COMMISSION, product, "5.00");
        send(tooSmall);
        Bundle refused = awaitState(tooSmall, 0).getBundleExtra("extra_operation_params");
        assertEquals("amount out of limits", refused.getString("errorMessage"));
        assertNotNull(refused.getString("response_error"));

        // the same operation again, now with an amount within the limits
        Intent sent = cardIntent(COMMISSION, product, "1000.00");
        send(sent);
        Intent answer = awaitState(sent, 2);
        assertEquals("15.00", answer.getStringExtra("fee"));
        assertEquals("RUB", answer.getStringExtra("currency"));
        assertEquals("10.00", answer.getStringExtra("minAmount"));
        assertEquals("75000.00", answer.getStringExtra("maxAmount"));
        assertEquals("15.00", answer.getBundleExtra("extra_operation_params").getString("fee"));
        JsonObject body = lastBody("fee/get");
        assertEquals(reference(product), body.get("toServiceReference").getAsString());
        assertEquals(PAN, body.get("fromPan").getAsString());
        assertEquals("30", body.get("expYear").getAsString());
        assertEquals("1000.00", body.get("amount").getAsString());
    }

    /** Job: the fee of a transfer from a phone; first an amount that is not a number, refused before any request. */
    @Test
    public void commissionFromPhone() throws Exception {
        int product = issuedProduct();
        Intent notANumber = start(COMMISSION_BY_PHONE, product, "amount", "three hundred", "currency", "RUB", "msisdn", MSISDN);
        send(notANumber);
        assertNotNull(awaitState(notANumber, 0).getStringExtra("response_error"));
        assertTrue(tsm.calls(PATH + "fee/get").isEmpty());

        Intent answer = run(COMMISSION_BY_PHONE, product, 2, "amount", "300", "currency", "RUB", "msisdn", MSISDN);
        assertEquals("4.50", answer.getStringExtra("fee"));
        assertEquals("RUB", answer.getStringExtra("currency"));
        JsonObject body = lastBody("fee/get");
        assertEquals(reference(product), body.get("toServiceReference").getAsString());
        assertFalse(body.has("msisdn"));
    }

    /** Jobs: the transfer limits for a card and for a phone. */
    @Test
    public void limitsFromCardAndPhone() throws Exception {
        int product = issuedProduct();
        for (String action : new String[] {LIMITS, LIMITS_BY_PHONE}) {
            Intent answer = run(action, product, 2);
            assertEquals("10.00", answer.getStringExtra("minAmount"));
            assertEquals("75000.00", answer.getStringExtra("maxAmount"));
            assertEquals(reference(product), lastBody("transfer/limits").get("toServiceReference").getAsString());
        }
        assertEquals(2, tsm.calls(PATH + "transfer/limits").size());
    }

    /** Job: a transfer from a card; the server's transfer id reaches the caller. */
    @Test
    public void transferFromCard() throws Exception {
        int product = issuedProduct();
        Intent sent = cardIntent(TRANSFER, product, "2500.50");
        send(sent);
        Intent answer = awaitState(sent, 2);
        assertTrue(Long.parseLong(answer.getStringExtra("transferId")) > 0);
        JsonObject body = lastBody("request");
        assertEquals("2500.50", body.get("amount").getAsString());
        assertEquals("123", body.get("fromCvv").getAsString());
    }

    /** Job: a transfer from a phone, which names the phone number to the server. */
    @Test
    public void transferFromPhone() throws Exception {
        int product = issuedProduct();
        Intent answer = run(TRANSFER_BY_PHONE, product, 2, "amount", "300", "currency", "RUB", "msisdn", MSISDN);
        assertTrue(Long.parseLong(answer.getStringExtra("transferId")) > 0);
        JsonObject body = lastBody("request");
        assertEquals(MSISDN, body.get("msisdn").getAsString());
        assertEquals(reference(product), body.get("toServiceReference").getAsString());
    }

    /** Job: saving a card's details; the uid the server keeps them under reaches the caller. */
    @Test
    public void saveDetails() throws Exception {
        int product = issuedProduct();
        String cardUid = saveCard(product);
        assertTrue(cardUid.startsWith("card-"));
        JsonObject body = lastBody("save");
        assertEquals(PAN, body.get("fromPanFragment").getAsString());
        assertEquals("2030", body.get("expYear").getAsString());
    }

    /** Job: the fee of a transfer from a saved card; first with last four digits that are not the card's. */
    @Test
    public void commissionBySavedCard() throws Exception {
        int product = issuedProduct();
        String cardUid = saveCard(product);
        Intent wrongDigits = start(COMMISSION_BY_UID, product, "amount", "500", "currency", "RUB", "cvv", "123",
                "lastPANDigits", "9999", "cardUID", cardUid);
        send(wrongDigits);
        assertEquals("unknown card", awaitState(wrongDigits, 0).getBundleExtra("extra_operation_params").getString("errorMessage"));

        Intent answer = run(COMMISSION_BY_UID, product, 2, "amount", "500", "currency", "RUB", "cvv", "123",
                "lastPANDigits", "2222", "cardUID", cardUid);
        assertEquals("7.50", answer.getStringExtra("fee"));
        JsonObject body = lastBody("fee/getByUid");
        assertEquals(cardUid, body.get("cardUid").getAsString());
        assertEquals("2222", body.get("panLastFour").getAsString());
    }

    /** Job: a transfer from a saved card. */
    @Test
    public void transferBySavedCard() throws Exception {
        int product = issuedProduct();
        String cardUid = saveCard(product);
        Intent answer = run(TRANSFER_BY_UID, product, 2, "amount", "500", "currency", "RUB", "cvv", "123",
                "lastPANDigits", "2222", "cardUID", cardUid);
        assertTrue(Long.parseLong(answer.getStringExtra("transferId")) > 0);
        assertEquals(cardUid, lastBody("requestByUid").get("cardUid").getAsString());
    }

    /** Job: dropping saved details (in the background, no broadcast); the card is gone from the server. */
    @Test
    public void dropDetails() throws Exception {
        int product = issuedProduct();
        String cardUid = saveCard(product);
        Intent drop = start(DROP, product, "cardUid", cardUid);
        send(drop);
        assertTrue(await(() -> tsm.calls(PATH + "drop").size() == 1 && tsm.calls(PATH + "drop").get(0).status == 200, TIMEOUT_MS));
        assertEquals(cardUid, lastBody("drop").get("cardUid").getAsString());

        Intent fee = run(COMMISSION_BY_UID, product, 0, "amount", "500", "currency", "RUB", "cvv", "123",
                "lastPANDigits", "2222", "cardUID", cardUid);
        assertEquals("unknown card", fee.getBundleExtra("extra_operation_params").getString("errorMessage"));
        assertTrue(broadcasts(DROP).isEmpty());
    }

    /**
     * The answers a P2P call takes: SERVICE_TEMPORARY_UNAVAILABLE (a blocked target) ends it in
     * state 0 with that code; an answer it does not take (an unknown target: a product never issued)
     * ends it in state 0 as BAD_REQUEST.
     */
    @Test
    public void serverRefusalsEndInState0() throws Exception {
        int product = issuedProduct();
        run(BLOCK, product, 2, "extra_new_state", "22", "reason", "3");
        Intent blocked = start(LIMITS, product);
        send(blocked);
        assertNotNull(awaitState(blocked, 0).getStringExtra("response_error"));
        assertEquals(ServiceResponseCode.SERVICE_TEMPORARY_UNAVAILABLE.getCode(), processCode(blocked));

        int notIssued = product("300$400");
        assertNull(reference(notIssued));
        Intent unknown = start(TRANSFER_BY_PHONE, notIssued, "amount", "300", "currency", "RUB", "msisdn", MSISDN);
        send(unknown);
        assertNotNull(awaitState(unknown, 0).getStringExtra("response_error"));
        assertEquals(ClientStatusCode.BAD_REQUEST.getCode(), processCode(unknown));
        assertEquals(200, tsm.calls(PATH + "request").get(0).status);
    }
}
