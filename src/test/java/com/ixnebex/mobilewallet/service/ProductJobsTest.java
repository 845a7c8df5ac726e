/*
 * Drives each product job from a caller's intent to its final broadcast, then checks the product
 * row through ProductInfoType and the JSON bodies the test server recorded. start creates an
 * operation row for the entity and action, packs name and value extras and sends the intent.
 * result then waits for the broadcast that carries the same process uid and a state other than 1;
 * state 0 means failure and 2 means success. Most tests first authenticate and issue a product
 * whose descriptor, such as "100$200", supplies the service and offer ids the requests carry. Two
 * tests use reflection to replace the event looper's queue, stalling its threads at chosen moments
 * to check that no wakeup is lost.
 */
package com.ixnebex.mobilewallet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnebex.mobilewallet.WalletTestHost;
import com.ixnebex.mobilewallet.content.WalletContentProvider;
import com.ixnebex.mobilewallet.service.events.Event;
import com.ixnebex.mobilewallet.service.events.EventsQueue;
import com.ixnebex.mobilewallet.types.data.ProductInfoType;
import com.ixnebex.mobilewallet.types.data.products.ProductState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.telvilor.innovation.tsm.backend.api.content.codes.SecureElementContentResponseCode;
import stubs.tsm.TsmStandIn;

/**
 * The wallet's product jobs over the stand-in TSM server: each sent as a caller's intent to
 * WalletService and followed to its broadcast, the product row and the requests the server saw.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest extends WalletTestHost {

    /**
     * Path prefix of the wallet endpoints whose requests the tests inspect through tsm.calls.
     */
    static final String API = "/wallet-admin/api/wallet/";
    /**
     * Each constant is the intent action of one job; tests append a suffix to SERVICE_INFO, OFFER
     * and CHANGE_STATE to choose the operation.
     */
    static final String ISSUE = "com.ixnebex.mobilewallet.ACTION_COMMAND_ISSUE_SERVICE";
    static final String UPDATE = "com.evritro.mobilewallet.ACTION_ISSUE_PRODUCT_UPDATE";
    static final String REMOVE = "com.ixnebex.mobilewallet.ACTION_REMOVE_PRODUCT";
    static final String CHECK_STATE = "com.ixnebex.mobilewallet.ACTION_CHECK_STATE";
    static final String CHANGE_STATE = "com.ixnebex.mobilewallet.ACTION_CHANGE_STATE";
    static final String SERVICE_INFO = "com.evritro.mobilewallet.ACTION_SERVICE_INFO_OPERATION";
    static final String OFFER = "com.evritro.mobilewallet.ACTION_OFFER_OPERATION";
    static final String UPDATES = "com.evritro.mobilewallet.ACTION_REQUEST_AVAILABLE_UPDATES";
    static final String COMMISSION = "com.ixnebex.mobilewallet.ACTION_REQUEST_COMMISSION";
    static final String RECOVERY_LIST = "com.evritro.mobilewallet.ACTION_COMMAND_REQUEST_PRODUCT_RECOVERY_LIST";
    static final String RECOVER = "com.evritro.mobilewallet.ACTION_COMMAND_RECOVER_SERVICE_INSTANCE";
    static final String REISSUE = "com.evritro.mobilewallet.ACTION_COMMAND_REISSUE_SERVICE_INSTANCE";
    static final String AUTHENTICATION = "com.evritro.mobilewallet.ACTION_AUTHENTICATION_DATA";
    static final String NOTIFY = "com.evritro.mobilewallet.ACTION_NOTIFY_TRANSACTION";

    /** Sends the action for the entity's operation with the extras (name, value pairs). */
    private Intent start(String action, int entity, Object... extras) {
        // operation(entity, action) provides the operation row, and the intent is built for it
        // before any extras are added.
        Intent intent = operationIntent(action, operation(entity, action));
        Bundle bundle = new Bundle();
        // Extras are read in pairs, key at the even index and value at the odd one, so callers
        // must pass an even count or the last key throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            // Bundle, Boolean and Long values keep their type; any other value is cast to String,
            // so an Integer would throw ClassCastException.
            if (value instanceof Bundle) {
                bundle.putBundle((String) extras[i], (Bundle) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean((String) extras[i], (Boolean) value);
            } else if (value instanceof Long) {
                bundle.putLong((String) extras[i], (Long) value);
            } else {
                bundle.putString((String) extras[i], (String) value);
            }
        }
        // All pairs are merged into the intent through one bundle before it is sent.
        intent.putExtras(bundle);
        send(intent);
        return intent;
    }

    /** The operation's final broadcast (state 0 or 2). */
    private Intent result(Intent sent) throws InterruptedException {
        final String uid = sent.getStringExtra("extra_process_uid");
        // Matching on the uid keeps out broadcasts of other runs, and skipping state 1 skips the
        // in-progress notice.
        Intent answer = awaitBroadcast(sent.getAction(), i -> uid.equals(i.getStringExtra("extra_process_uid"))
                && i.getIntExtra("extra_operation_state", -1) != 1);
        assertNotNull("no result for " + sent.getAction(), answer);
        return answer;
    }

    private static int state(Intent answer) {
        return answer.getIntExtra("extra_operation_state", -1);
    }

    private ProductInfoType product(int entity) {
        return new ProductInfoType(app, entity);
    }

    /** Requests to the path the server answered (a 401 before the app logs in again left out). */
    private long served(String path) {
        // A request the server rejected with 401, which the app repeats after logging in again,
        // would otherwise be counted twice.
        return tsm.calls(path).stream().filter(c -> c.status != 401).count();
    }

    private JsonObject lastBody(String path) {
        List<TsmStandIn.Call> calls = tsm.calls(path);
        assertFalse("no request to " + path, calls.isEmpty());
        // The last recorded call is used, so after several runs on one path the newest body is
        // checked.
        return calls.get(calls.size() - 1).json();
    }

    private static Bundle bundle(String... pairs) {
        Bundle b = new Bundle();
        // Takes string pairs, key then value, so it needs an even count just like start.
        for (int i = 0; i < pairs.length; i += 2) {
            b.putString(pairs[i], pairs[i + 1]);
        }
        return b;
    }

    private static String payment(String amount) {
        // For example, payment("150.00") yields {"mAmount":"150.00","mCurrency":"RUB"}, the main
        // payment JSON the issue, update and commission jobs read.
        return "{\"mAmount\":\"" + amount + "\",\"mCurrency\":\"RUB\"}";
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void issueRunsTheScriptAndStoresTheProduct() throws Exception {
        authenticate();
        // The descriptor "100$200" later appears in the request body as serviceId 100 and offerId
        // "200".
        int entity = productEntity("100$200");
        Intent sent = start(ISSUE, entity, "extra_request_params", new Bundle(),
                "extra_main_payment_info", payment("150.00"), "extra_pan", "5555444433332222",
                "extra_expire_date", "12/30", "extra_holder_name", "TEST HOLDER");
        // The running broadcast (state 1) must come before the finished one (state 2).
        awaitState(sent, 1);
        Intent done = awaitState(sent, 2);

        String reference = done.getStringExtra("serviceReference");
        assertNotNull(reference);
        // The server reports service state "21", which the product row records as ACTIVE.
        assertEquals("21", done.getStringExtra("serviceState"));
        ProductInfoType product = product(entity);
        assertEquals(ProductState.ACTIVE, product.getState());
        assertEquals(reference, product.getServiceReference());
        assertEquals("100$200", product.getParam("showcaseOfferDescriptor"));

        // The preissue/start body carries the ids from the descriptor together with the amount and
        // PAN from the intent extras.
        JsonObject body = lastBody(API + "preissue/start");
        assertEquals(100, body.getAsJsonObject("id").get("serviceId").getAsInt());
        assertEquals("200", body.getAsJsonObject("id").get("offerId").getAsString());
        assertEquals("150.00", body.getAsJsonObject("paymentInfo").get("amount").getAsString());
        assertEquals("5555444433332222", body.getAsJsonObject("paymentInfo").get("pan").getAsString());
        // the mock SE's CPLC (made at the service's start by /nxp/generate) names the SE in the
        // request, and the install script the server sent ran on that SE
        String cplc = body.getAsJsonArray("secureElementInfos").get(0).getAsJsonObject()
                .getAsJsonObject("embeddedSecureElement").get("cplc").getAsString();
        assertFalse(tsm.calls("/nxp/generate").isEmpty());
        assertTrue(await(() -> !tsm.calls("/mock/se/execute").isEmpty(), TIMEOUT_MS));
        List<TsmStandIn.Call> apdus = tsm.calls("/mock/se/execute");
        // The first command run on the SE carries the same cplc that the issue request named, so
        // the script ran on that SE.
        assertEquals(cplc, apdus.get(0).header("cplc"));
        assertTrue(apdus.get(0).body.startsWith("00A40400"));
        // every pushed event was fetched (event/get) and acknowledged (event/put)
        assertTrue(await(() -> tsm.unacknowledged() == 0, 5000));
        assertFalse(tsm.calls("/wallet-admin/api/mw/event/put").isEmpty());
    }

    @Test
    public void productUpdateIsIssuedOnTheProduct() throws Exception {
        authenticate();
        // issueProduct issues a product for the descriptor and amount, then returns its entity id.
        int entity = issueProduct("100$200", "150.00");
        String reference = product(entity).getServiceReference();

        Intent sent = start(UPDATE, entity, "extra_request_params", new Bundle(),
                "extra_update_id", "1", "extra_update_payment_info", payment("50.00"));
        awaitState(sent, 1);
        Intent done = awaitState(sent, 2);
        // The update id is appended to the product's descriptor: "100$200" becomes "100$200$1".
        assertEquals("100$200$1", done.getStringExtra("showcaseOfferDescriptor"));
        assertEquals("1", done.getStringExtra("updateId"));

        JsonObject body = lastBody(API + "update/start");
        assertEquals(reference, body.get("mainServiceReference").getAsString());
        assertEquals("1", body.getAsJsonObject("showcaseOfferId").get("updateId").getAsString());
        assertEquals("50.00", body.getAsJsonObject("paymentInfo").get("amount").getAsString());
        ProductInfoType product = product(entity);
        assertEquals(ProductState.ACTIVE, product.getState());
        assertEquals("1", product.getParam("updateId"));
        // After the update the product's user_se_access_locked parameter reads "false".
        assertEquals("false", product.getParam("user_se_access_locked"));
    }

    @Test
    public void removeTerminatesTheProduct() throws Exception {
        authenticate();
        int entity = issueProduct("100$200", "150.00");
        String reference = product(entity).getServiceReference();

        // The caller's keyword is sent as secretAnswer in the terminate request.
        Intent sent = start(REMOVE, entity, "keyword", "blue");
        awaitState(sent, 1);
        assertEquals(2, state(result(sent)));

        JsonObject body = lastBody(API + "terminate/start");
        assertEquals(reference, body.get("serviceReference").getAsString());
        assertEquals("blue", body.get("secretAnswer").getAsString());
        ProductInfoType product = product(entity);
        // Termination returns the product to DEFAULT and clears its service reference.
        assertEquals(ProductState.DEFAULT, product.getState());
        assertNull(product.getServiceReference());
    }

    @Test
    public void changeStateBlocksAndActivates() throws Exception {
        authenticate();
        int entity = issueProduct("100$200", "150.00");

        // The string extras "22" and "3" reach the server as the numbers 22 and 3, and the product
        // becomes BLOCKED_LOST.
        Intent block = start(CHANGE_STATE + ".ACTION_BLOCK_PRODUCT", entity, "extra_new_state", "22", "reason", "3");
        assertEquals(2, state(result(block)));
        assertEquals(ProductState.BLOCKED_LOST, product(entity).getState());
        JsonObject body = lastBody(API + "service/changeState");
        assertEquals(22, body.get("serviceStateNum").getAsInt());
        assertEquals(3, body.get("serviceStateReason").getAsInt());

        // State "21" with reason "0" brings the product back to ACTIVE.
        Intent activate = start(CHANGE_STATE + ".ACTION_ACTIVATE_PRODUCT", entity, "extra_new_state", "21", "reason", "0");
        assertEquals(2, state(result(activate)));
        assertEquals(ProductState.ACTIVE, product(entity).getState());
    }

    @Test
    public void checkStateReadsTheServersState() throws Exception {
        authenticate();
        int entity = issueProduct("100$200", "150.00");
        String reference = product(entity).getServiceReference();

        // The check needs no extras; the product's stored service reference identifies it to the
        // server.
        Intent sent = start(CHECK_STATE, entity);
        Intent done = result(sent);
        assertEquals(2, state(done));
        assertEquals("21", done.getStringExtra("serviceState"));
        assertEquals("0", done.getStringExtra("serviceStateReason"));
        assertEquals(reference, lastBody(API + "service/state").get("serviceReference").getAsString());
        assertEquals(ProductState.ACTIVE, product(entity).getState());
    }

    @Test
    public void serviceInfoOperations() throws Exception {
        authenticate();
        int entity = issueProduct("100$200", "150.00");

        // extra_need_update_product set to true makes the service store the answer on the product,
        // so its balance parameter becomes "150.00".
        Intent balance = start(SERVICE_INFO + ".BALANCE", entity, "extra_service_name", "balance",
                "extra_need_update_product", true);
        Intent done = result(balance);
        assertEquals(2, state(done));
        assertEquals("150.00", done.getStringExtra("balance"));
        assertEquals("BALANCE", lastBody(API + "service/operation").get("operation").getAsString());
        assertEquals("150.00", product(entity).getParam("balance"));

        // without extra_need_update_product the answer is broadcast but the product is left as it was
        Intent transactions = start(SERVICE_INFO + ".TRANSACTIONS_LIST", entity, "extra_service_name", "transactions",
                "extra_keyword", "blue");
        done = result(transactions);
        assertEquals(2, state(done));
        assertEquals("TRANSACTIONS", done.getStringExtra("operation"));
        JsonObject body = lastBody(API + "service/operation");
        assertEquals("TRANSACTIONS", body.get("operation").getAsString());
        assertEquals("blue", body.get("codeWord").getAsString());
        // The product's operation parameter still holds BALANCE from the first call, which proves
        // the second answer was not stored.
        assertEquals("BALANCE", product(entity).getParam("operation"));
    }

    @Test
    public void serviceProviderIdentification() throws Exception {
        // authenticate returns the wallet entity id, which the client-state read below needs.
        int wallet = authenticate();
        int entity = issueProduct("100$200", "150.00");

        Intent sent = start(SERVICE_INFO + ".ACTION_SP_IDENTIFICATION", entity, "extra_service_name", "tcsExtendedIdentification",
                "extra_result", "SP_IDENTIFICATION", "extra_request_params", bundle("tinNumber", "7707083893"));
        assertEquals(2, state(result(sent)));
        assertEquals("TCS_EXTENDED_IDENTIFICATION", lastBody(API + "service/operation").get("operation").getAsString());
        assertEquals("true", product(entity).getParam("extendedIdentification"));
        // The client state of the wallet lists service id "100" among those ready for
        // identification.
        assertTrue(new com.ixnebex.mobilewallet.content.ServiceContentInterface(service).getClientState(wallet)
                .getSpIdentificationReadyList().contains("100"));
    }

    @Test
    public void offerOperations() throws Exception {
        authenticate();
        int entity = issueProduct("100$200", "150.00");

        Intent code = start(OFFER + ".ACTION_GET_VERIFICATION_CODE", entity, "extra_operation_name", "getVerificationCode",
                "extra_request_params", bundle("phone", "79990001122"));
        Intent done = result(code);
        assertEquals(2, state(done));
        assertEquals("GET_VERIFICATION_CODE", done.getStringExtra("offerOperation"));
        JsonObject body = lastBody(API + "offer/operation");
        assertEquals("GET_VERIFICATION_CODE", body.get("offerOperation").getAsString());
        assertEquals(100, body.getAsJsonObject("showcaseOfferId").get("serviceId").getAsInt());
        assertEquals("79990001122", body.getAsJsonObject("params").get("phone").getAsString());
        // The request parameter sent to the server is also saved on the product.
        assertEquals("79990001122", product(entity).getParam("phone"));

        // The camel-case operation name reaches the server in upper snake case, just as
        // getVerificationCode became GET_VERIFICATION_CODE.
        Intent url = start(OFFER + "REQUEST_BANK_ISSUE_URL", entity, "extra_operation_name", "getBspbLoginUrl");
        done = result(url);
        assertEquals(2, state(done));
        assertEquals("GET_BSPB_LOGIN_URL", lastBody(API + "offer/operation").get("offerOperation").getAsString());
        assertEquals("GET_BSPB_LOGIN_URL", product(entity).getParam("offerOperation"));
    }

    @Test
    public void availableUpdatesOfAnOfferAndOfAnIssuedProduct() throws Exception {
        authenticate();
        int issued = issueProduct("100$200", "150.00");
        // productEntity creates an offer entity that has not been issued, so it has no service
        // reference.
        int offer = productEntity("300$400");

        Intent offerUpdates = start(UPDATES, offer);
        Intent done = result(offerUpdates);
        assertEquals(2, state(done));
        // For an offer the updates come from service/offer/update/list, keyed by service id; for
        // an issued product they come from service/update/list, keyed by its service reference.
        assertTrue(done.getStringExtra("extra_updates").contains("\"extra_entity_id\":\"300$400$1\""));
        assertEquals(300, lastBody(API + "service/offer/update/list").getAsJsonObject("showcaseOfferId")
                .get("serviceId").getAsInt());

        Intent productUpdates = start(UPDATES, issued);
        done = result(productUpdates);
        assertEquals(2, state(done));
        assertTrue(done.getStringExtra("extra_updates").contains("\"extra_entity_id\":\"100$200$1\""));
        assertTrue(lastBody(API + "service/update/list").getAsJsonObject("serviceInstanceDescriptions")
                .has(product(issued).getServiceReference()));
    }

    @Test
    public void commissionOfAnOffer() throws Exception {
        authenticate();
        int entity = productEntity("300$400");

        // Commission is asked for an offer that has not been issued; the payment amount goes to
        // service/offer/price.
        Intent sent = start(COMMISSION, entity, "product_entity_id", "300$400",
                "extra_main_payment_info", payment("80.00"));
        Intent done = result(sent);
        assertEquals(2, state(done));
        // The total is the amount plus the commission: 80.00 + 0.80 = 80.80.
        assertEquals("0.80", done.getStringExtra("commission"));
        assertEquals("80.80", done.getStringExtra("amountWithCommission"));
        assertEquals("300$400", done.getStringExtra("product_entity_id"));
        JsonObject body = lastBody(API + "service/offer/price");
        // offerId "400" is taken from the descriptor "300$400".
        assertEquals("400", body.getAsJsonObject("id").get("offerId").getAsString());
        assertEquals("80.00", body.getAsJsonObject("paymentInfo").get("amount").getAsString());
    }

    @Test
    public void recoveryListNamesTheWalletsProducts() throws Exception {
        int wallet = authenticate();
        int first = issueProduct("100$200", "150.00");
        int second = issueProduct("300$400", "20.00");

        // The recovery list is requested on the wallet entity rather than on a product.
        Intent done = result(start(RECOVERY_LIST, wallet));
        assertEquals(2, state(done));
        JsonArray menu = JsonParser.parseString(done.getStringExtra("recoveryMenu")).getAsJsonArray();
        assertEquals(2, menu.size());
        // Each of the two items must name one of the issued entities and carry that product's
        // service reference, with type DEPLOYED.
        for (int i = 0; i < menu.size(); i++) {
            JsonObject item = menu.get(i).getAsJsonObject();
            int entity = item.get("entityInstanceId").getAsInt();
            assertTrue(entity == first || entity == second);
            assertEquals(product(entity).getServiceReference(), item.get("serviceReference").getAsString());
            assertEquals("DEPLOYED", item.get("recoveryType").getAsString());
        }
        // The listSync request is sent with an empty body.
        assertTrue(tsm.calls(API + "serviceInstanceRecovery/listSync").get(0).body.isEmpty());
    }

    @Test
    public void issueRunsWhenAnEventIsPushedAsTheWorkThreadGoesToWait() throws Exception {
        authenticate();
        // the work thread is slow between finding the queue empty and its wait: events are pushed,
        // with their wakeups, in between
        final Object looper = field(WalletService.getInstance(), "mEventLooper");
        java.lang.reflect.Field queue = EventLooper.class.getDeclaredField("mQueue");
        queue.setAccessible(true);
        queue.set(looper, new EventsQueue() {
            public boolean isEmpty() {
                boolean empty = super.isEmpty();
                // The delay applies only on the work thread, only when the queue is empty and only
                // outside the looper's monitor, which widens the gap between finding no work and
                // waiting; if a wakeup were lost in that gap, issueProduct would not complete.
                if (empty && !Thread.holdsLock(looper) && Thread.currentThread().getName().equals("EventLooperWorkThread")) {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return empty;
            }
        });
        issueProduct("100$200", "150.00");
    }

    /**
     * getDeclaredField searches only the runtime class itself, so a field declared in a superclass
     * would throw NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void recoverTakesTheServersMeta() throws Exception {
        authenticate();
        int entity = issueProduct("100$200", "150.00");
        String reference = product(entity).getServiceReference();

        Intent done = result(start(RECOVER, entity));
        assertEquals(2, state(done));
        assertEquals(reference, lastBody(API + "serviceInstanceRecovery/recoverOnSameDeviceSync")
                .get("serviceReference").getAsString());
        ProductInfoType product = product(entity);
        assertEquals(ProductState.ACTIVE, product.getState());
        // The recovered product takes the server's meta and stores localMetaVersion "1".
        assertEquals("1", product.getParam("localMetaVersion"));
    }

    @Test
    public void reissueGivesTheProductANewReference() throws Exception {
        authenticate();
        int entity = issueProduct("100$200", "150.00");
        String old = product(entity).getServiceReference();

        Intent sent = start(REISSUE, entity, "extra_keyword", "blue");
        awaitState(sent, 1);
        Intent done = awaitState(sent, 2);
        // The final broadcast carries both the old reference and the new one, and the product row
        // keeps the new one.
        assertEquals(old, done.getStringExtra("extra_old_service_reference"));
        JsonObject body = lastBody(API + "reissue/start");
        assertEquals(old, body.get("serviceReference").getAsString());
        assertEquals("blue", body.get("secretAnswer").getAsString());
        ProductInfoType product = product(entity);
        assertNotEquals(old, product.getServiceReference());
        assertEquals(done.getStringExtra("serviceReference"), product.getServiceReference());
        assertEquals(ProductState.ACTIVE, product.getState());
    }

    @Test
    public void transactionNotificationsAreConfirmedInTheBackground() throws Exception {
        int wallet = authenticate();
        for (String offer : new String[] {"200", "201"}) {
            Intent intent = new Intent(NOTIFY);
            // Each notification gets its own operation row on the wallet entity; the service id is
            // sent as a long.
            intent.putExtra("extra_operation_id", operation(wallet, NOTIFY));
            intent.putExtra("extra_service_id", 100L);
            intent.putExtra("extra_offer_id", offer);
            intent.putExtra("extra_api_key", API_KEY);
            intent.putExtra("extra_token", token);
            send(intent);
        }
        String path = API + "offer/operation";
        // The wait lasts until both confirmations were served, whatever their order.
        assertTrue(await(() -> served(path) == 2, TIMEOUT_MS));
        java.util.Set<String> offers = new java.util.HashSet<>();
        for (TsmStandIn.Call call : tsm.calls(path)) {
            JsonObject body = call.json();
            assertEquals("CONFIRM_TRANSACTION", body.get("offerOperation").getAsString());
            assertEquals(100, body.getAsJsonObject("showcaseOfferId").get("serviceId").getAsInt());
            offers.add(body.getAsJsonObject("showcaseOfferId").get("offerId").getAsString());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("200", "201")), offers);
        // No broadcast goes back to the caller, because confirmations run in the background.
        assertTrue(broadcasts(NOTIFY).isEmpty());
    }

    @Test
    public void walletMetaIsSentAndDropped() throws Exception {
        authenticate();
        ContentValues meta = new ContentValues();
        // The integer key 7 arrives at the server as the string name "7".
        meta.put("key", 7);
        meta.put("value", "card-A");
        meta.put("client_id", CLIENT_ID);
        meta.put("sync_state", 0);
        resolver.insert(Uri.parse("content://" + WalletContentProvider.AUTHORITY + "/wallet_meta"), meta);
        // the event loop takes unsent meta up on its next turn; a caller's intent wakes it
        Intent wake = new Intent("com.ixnebex.mobilewallet.ACTION_UPDATE_TIMEOUT_INTERVALS");
        wake.putExtra("extra_api_key", API_KEY);
        wake.putExtra("extra_token", token);
        send(wake);

        String path = API + "meta/set";
        assertTrue(await(() -> !tsm.calls(path).isEmpty(), TIMEOUT_MS));
        JsonObject body = tsm.calls(path).get(0).json();
        assertEquals("7", body.get("name").getAsString());
        assertEquals("card-A", body.get("value").getAsString());
        // Once the meta has been sent, its row is deleted from wallet_meta.
        assertTrue(await(() -> rows("wallet_meta", null).isEmpty(), TIMEOUT_MS));
        // sent once, though the loop turned again while it was on its way
        Thread.sleep(1500);
        // After 1.5 s more of loop turns, exactly one meta/set request was served.
        assertEquals(1, served(path));
    }

    @Test
    public void secureElementInfoOnTheServersRequest() throws Exception {
        authenticate();
        // The pushed event asks for SE info in session "se-session-1"; the seInfo request must
        // echo that session and include a non-empty cplc.
        tsm.push(WALLET_ID, "se-session-1", SecureElementContentResponseCode.REQUEST_SECURE_ELEMENT_INFO, null);

        String path = API + "service/seInfo";
        assertTrue(await(() -> !tsm.calls(path).isEmpty(), TIMEOUT_MS));
        TsmStandIn.Call call = tsm.calls(path).get(0);
        assertEquals("se-session-1", call.json().get("sessionId").getAsString());
        assertFalse(call.json().getAsJsonArray("secureElementInfos").get(0).getAsJsonObject()
                .getAsJsonObject("embeddedSecureElement").get("cplc").getAsString().isEmpty());
        assertTrue(await(() -> tsm.unacknowledged() == 0, TIMEOUT_MS));
    }

    @Test
    public void serverEventsArePolledAgainAfterTheQueueDrains() throws Exception {
        authenticate();
        // the poll thread finds an event queued and goes to wait; the work thread runs it before
        // that wait begins, so no later wakeup reaches the poll thread
        final java.util.concurrent.CountDownLatch seen = new java.util.concurrent.CountDownLatch(1);
        java.lang.reflect.Field queue = EventLooper.class.getDeclaredField("mQueue");
        queue.setAccessible(true);
        queue.set(field(WalletService.getInstance(), "mEventLooper"), new EventsQueue() {
            public Event popEvent() {
                // On the work thread, taking an event waits up to 2 × TIMEOUT_MS until the poll
                // thread has seen the queue non-empty; after the latch opens, calls behave
                // normally.
                if (!super.isEmpty() && seen.getCount() > 0) {
                    try {
                        seen.await(2 * TIMEOUT_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return super.popEvent();
            }

            public boolean isEmpty() {
                boolean empty = super.isEmpty();
                // When the poll thread first finds events queued, it opens the latch and sleeps
                // 500 ms, so the work thread drains the queue before the poll thread's wait
                // begins.
                if (!empty && seen.getCount() > 0 && Thread.currentThread().getName().equals("EventLooperRequestEventThread")) {
                    seen.countDown();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return empty;
            }
        });
        String path = API + "service/seInfo";
        tsm.push(WALLET_ID, "se-session-1", SecureElementContentResponseCode.REQUEST_SECURE_ELEMENT_INFO, null);
        // The first request is given twice the timeout because taking its event may have been held
        // by the latch.
        assertTrue(await(() -> tsm.calls(path).size() == 1, 2 * TIMEOUT_MS));
        tsm.push(WALLET_ID, "se-session-2", SecureElementContentResponseCode.REQUEST_SECURE_ELEMENT_INFO, null);
        // A second push must still be polled, which shows the poll thread did not stay waiting
        // without a wakeup.
        assertTrue(await(() -> tsm.calls(path).size() == 2, TIMEOUT_MS));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void authenticationDataNeedsIdAndPassword() throws Exception {
        int wallet = walletEntity();
        // With only the wallet id the job ends in state 0 with an error, and no wallet_data row is
        // written.
        Intent sent = start(AUTHENTICATION, wallet, "wallet_id", WALLET_ID);
        Intent done = result(sent);
        assertEquals(0, state(done));
        assertNotNull(done.getStringExtra("response_error"));
        assertTrue(rows("wallet_data", "wallet_id=?", WALLET_ID).isEmpty());

        // the same operation, given both, is taken up again
        Intent again = start(AUTHENTICATION, wallet, "wallet_id", WALLET_ID, "wallet_password", WALLET_PASSWORD);
        assertEquals(2, state(result(again)));
        assertEquals(1, rows("wallet_data", "wallet_id=?", WALLET_ID).size());
    }

    @Test
    public void issueOfAnIssuedProductAnswersAtOnce() throws Exception {
        authenticate();
        int entity = issueProduct("100$200", "150.00");
        // The first ISSUE broadcast is marked as processed so that the operation accepts a new
        // run.
        Intent first = broadcasts(ISSUE).get(0);
        resultProcessed(first);

        Intent again = start(ISSUE, entity, "extra_request_params", new Bundle(),
                "extra_main_payment_info", payment("150.00"));
        assertEquals(2, state(result(again)));
        // The repeated issue succeeds without a second preissue/start request, because the product
        // is already issued.
        assertEquals(1, served(API + "preissue/start"));

        // without extra_request_params the intent fails on the handler thread: state 0
        int other = productEntity("300$400");
        Intent broken = start(ISSUE, other, "extra_main_payment_info", payment("10.00"));
        // The count is still one: the broken intent fails before any request is sent.
        assertEquals(0, state(result(broken)));
        assertEquals(1, served(API + "preissue/start"));
    }

    @Test
    public void updateWithoutAnUpdateIdFails() throws Exception {
        authenticate();
        int entity = issueProduct("100$200", "150.00");

        Intent sent = start(UPDATE, entity, "extra_request_params", new Bundle(),
                "extra_update_payment_info", payment("50.00"));
        Intent done = result(sent);
        assertEquals(0, state(done));
        assertNotNull(done.getStringExtra("response_error"));
        // Without an update id no update/start request is sent and the product stays ACTIVE.
        assertTrue(tsm.calls(API + "update/start").isEmpty());
        assertEquals(ProductState.ACTIVE, product(entity).getState());
    }

    @Test
    public void stateChangeRefusedByTheServer() throws Exception {
        authenticate();
        int entity = issueProduct("100$200", "150.00");

        // State "99" is refused by the server; the job ends in state 0 and the product keeps its
        // state.
        Intent sent = start(CHANGE_STATE, entity, "extra_new_state", "99", "reason", "0");
        Intent done = result(sent);
        assertEquals(0, state(done));
        assertNotNull(done.getStringExtra("response_error"));
        assertEquals(ProductState.ACTIVE, product(entity).getState());
    }

    @Test
    public void identificationWithABadTaxNumberFails() throws Exception {
        authenticate();
        int entity = issueProduct("100$200", "150.00");

        Intent sent = start(SERVICE_INFO + ".ACTION_SP_IDENTIFICATION", entity, "extra_service_name", "tcsExtendedIdentification",
                "extra_result", "SP_IDENTIFICATION", "extra_request_params", bundle("tinNumber", "12345"));
        Intent done = result(sent);
        assertEquals(0, state(done));
        // The failed field is named in the operation params, and the product gets no
        // extendedIdentification parameter.
        assertEquals("tinNumber", done.getBundleExtra("extra_operation_params").getString("fieldName"));
        assertNull(product(entity).getParam("extendedIdentification"));
    }

    @Test
    public void commissionWithoutPaymentInfoFails() throws Exception {
        authenticate();
        int entity = productEntity("300$400");

        Intent sent = start(COMMISSION, entity, "product_entity_id", "300$400");
        Intent done = result(sent);
        assertEquals(0, state(done));
        // Without payment info the job fails before any price request, and extra_pay_entity_id in
        // the params reads "-1".
        assertEquals("-1", done.getBundleExtra("extra_operation_params").getString("extra_pay_entity_id"));
        assertTrue(tsm.calls(API + "service/offer/price").isEmpty());
    }

    @Test
    public void recoveryOfAProductTheServerDoesNotKnowFails() throws Exception {
        authenticate();
        int entity = productEntity("300$400");

        Intent done = result(start(RECOVER, entity));
        assertEquals(0, state(done));
        assertNotNull(done.getStringExtra("response_error"));
        List<TsmStandIn.Call> calls = tsm.calls(API + "serviceInstanceRecovery/recoverOnSameDeviceSync");
        // The server answers 200 but without a serviceReference, and that alone makes the job fail
        // and leaves the product in DEFAULT.
        assertEquals(200, calls.get(calls.size() - 1).status);
        assertFalse(calls.get(calls.size() - 1).json().has("serviceReference"));
        assertEquals(ProductState.DEFAULT, product(entity).getState());
    }
}
