package com.ixnebex.mobilewallet.service.events.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnebex.mobilewallet.WalletTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.tsm.TsmStandIn;

/**
 * Transport tickets (top-up of a MIFARE transport card): its sector keys, the ticket updates on
 * offer, buying a ticket whose image the server sends for the caller to write, and the caller's
 * word that the ticket was stored.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportTicketJobsTest extends WalletTestHost {

    private static final String SECTOR_KEY = "com.ixnebex.mobilewallet.ACTION_TRANSPORT_TICKETS_SECTOR_KEY";
    private static final String UPDATES = "com.ixnebex.mobilewallet.ACTION_TRANSPORT_TICKETS_UPDATES";
    private static final String UPDATE_TICKET = "com.ixnebex.mobilewallet.ACTION_UPDATE_TRANSPORT_TICKET";
    private static final String TICKET_STORED = "com.ixnebex.mobilewallet.ACTION_TRANSPORT_TICKET_STORED";
    private static final String PLASTIC = "/wallet-admin/api/wallet/plastic_update/";

    private static final String CARD = "177$3";
    private static final String MIFARE_UID = "04A2B3C4D5E6F7";
    private static final String IMAGE = "0102030405060708090A0B0C0D0E0F10";

    private Intent ticketIntent(int wallet, String action) {
        Intent intent = operationIntent(action, operation(wallet, action));
        intent.putExtra("mifare_uid", MIFARE_UID);
        return intent;
    }

    private static String paymentInfo(String amount) {
        JsonObject info = new JsonObject();
        info.addProperty("mAmount", amount);
        info.addProperty("mCurrency", "RUB");
        return info.toString();
    }

    private JsonObject lastBody(String path) {
        List<TsmStandIn.Call> calls = tsm.calls(path);
        assertTrue("no request to " + path, !calls.isEmpty());
        return calls.get(calls.size() - 1).json();
    }

    /** Job: the sector keys of a card; then an invalid MIFARE UID, which the server refuses. */
    @Test
    public void sectorKeysOfACard() throws Exception {
        int wallet = authenticate();
        Intent sent = ticketIntent(wallet, SECTOR_KEY);
        sent.putExtra("transport_card_entity_id", CARD);
        send(sent);

        Intent answer = awaitState(sent, 2);
        JsonObject body = lastBody(PLASTIC + "get_keys");
        assertEquals(MIFARE_UID, body.get("mifareUid").getAsString());
        assertEquals("177", body.getAsJsonObject("offerId").get("serviceId").getAsString());
        Bundle params = answer.getBundleExtra("extra_operation_params");
        assertEquals(CARD, params.getString("showcaseOfferDescriptor"));
        assertEquals(2, JsonParser.parseString(params.getString("mifareKeys")).getAsJsonArray().size());
        assertNotNull(answer.getStringExtra("idtt"));

        // the same again for a UID of the wrong length: PLASTIC_UPDATE 66602, state 0 with the error
        resultProcessed(sent);
        Intent wrong = operationIntent(SECTOR_KEY, operation(wallet, SECTOR_KEY));
        wrong.putExtra("transport_card_entity_id", CARD);
        wrong.putExtra("mifare_uid", "04A2B3");
        send(wrong);
        Intent refused = awaitState(wrong, 0);
        assertTrue(refused.getStringExtra("response_error"), refused.getStringExtra("response_error") != null);
    }

    /** Job: the ticket updates on offer for the card's current ticket image. */
    @Test
    public void ticketUpdatesOnOffer() throws Exception {
        int wallet = authenticate();
        Intent sent = ticketIntent(wallet, UPDATES);
        sent.putExtra("transport_card_entity_id", CARD);
        sent.putExtra("ticket_image", IMAGE);
        sent.putExtra("idtt", "idtt-7");
        send(sent);

        Intent answer = awaitState(sent, 2);
        JsonObject body = lastBody(PLASTIC + "get_available_updates");
        assertEquals(IMAGE, body.get("ticketImage").getAsString());
        assertEquals("idtt-7", body.get("idtt").getAsString());
        assertEquals(CARD, answer.getStringExtra("showcaseOfferDescriptor"));
        assertTrue(answer.getStringExtra("availableUpdates").startsWith("[\"idtt-7\""));
    }

    /**
     * Job: buy a ticket (state 1 with the image the server made, for the caller to write), the
     * caller's TICKET_STORED with the buy's session, then the server's finish: state 2.
     */
    @Test
    public void buyWriteAndStoreATicket() throws Exception {
        int wallet = authenticate();
        Intent buy = ticketIntent(wallet, UPDATE_TICKET);
        buy.putExtra("product_entity_id", CARD);
        buy.putExtra("ticket_image", IMAGE);
        buy.putExtra("ticket_seria", "A1");
        buy.putExtra("idtt", "idtt-7");
        buy.putExtra("extra_main_payment_info", paymentInfo("150.00"));
        send(buy);

        Intent toWrite = awaitState(buy, 1);
        JsonObject body = lastBody(PLASTIC + "buy_concrete_ticket");
        assertEquals("150.00", body.getAsJsonObject("paymentInfo").get("amount").getAsString());
        assertEquals("A1", body.get("ticketSeries").getAsString());
        Bundle image = toWrite.getBundleExtra("extra_operation_params");
        assertNotNull(image.getString("ticketImagePlain"));
        assertEquals(MIFARE_UID, image.getString("mifare_uid"));
        String session = toWrite.getStringExtra("extra_session_id");
        assertNotNull(session);

        Intent stored = operationIntent(TICKET_STORED, operation(wallet, TICKET_STORED));
        send(stored);

        awaitState(buy, 2);
        JsonObject finish = lastBody(PLASTIC + "ticket_was_stored");
        assertEquals(session, finish.get("sessionId").getAsString());
        assertTrue(finish.get("success").getAsBoolean());
    }

    /** A buy that the server refuses (66602, a UID of the wrong length) ends in state 0 with its error. */
    @Test
    public void refusedBuyFails() throws Exception {
        int wallet = authenticate();
        Intent buy = ticketIntent(wallet, UPDATE_TICKET);
        buy.putExtra("mifare_uid", "04A2B3");
        buy.putExtra("product_entity_id", CARD);
        buy.putExtra("ticket_image", IMAGE);
        buy.putExtra("ticket_seria", "A1");
        buy.putExtra("extra_main_payment_info", paymentInfo("150.00"));
        send(buy);

        JsonObject error = JsonParser.parseString(awaitState(buy, 0).getStringExtra("response_error")).getAsJsonObject();
        assertEquals("PLASTIC_UPDATE_ERROR_INVALID_MIFARE_UID", error.get("errorCode").getAsString());
        assertEquals("Plastic update error invalid mifare uid", error.get("errorText").getAsString());
    }

    /** A ticket the caller could not write: TICKET_STORED with success=false ends the buy in state 0. */
    @Test
    public void ticketNotStoredFailsTheBuy() throws Exception {
        int wallet = authenticate();
        Intent buy = ticketIntent(wallet, UPDATE_TICKET);
        buy.putExtra("product_entity_id", CARD);
        buy.putExtra("ticket_image", IMAGE);
        buy.putExtra("ticket_seria", "A1");
        buy.putExtra("extra_main_payment_info", paymentInfo("40.00"));
        send(buy);
        awaitState(buy, 1);

        Intent stored = operationIntent(TICKET_STORED, operation(wallet, TICKET_STORED));
        stored.putExtra("success", false);
        stored.putExtra("fail_reason", "card taken away");
        send(stored);

        Intent failed = awaitState(buy, 0);
        assertEquals("card taken away", lastBody(PLASTIC + "ticket_was_stored").get("failReason").getAsString());
        assertNotNull(failed.getStringExtra("response_error"));
    }

    /** Without the payment info the buy is refused at once (state 0) and nothing is sent. */
    @Test
    public void buyWithoutPaymentInfoIsRefused() throws Exception {
        int wallet = authenticate();
        Intent buy = ticketIntent(wallet, UPDATE_TICKET);
        buy.putExtra("product_entity_id", CARD);
        buy.putExtra("ticket_image", IMAGE);
        send(buy);

        awaitState(buy, 0);
        assertTrue(tsm.calls(PLASTIC + "buy_concrete_ticket").isEmpty());
    }
}
