/*
 * A STAND-IN for the TSM backend server, not the real thing. The real server commands phones' secure
 * elements and is not rebuilt here; this one answers, on loopback, each path the app posts to, with
 * a body of the class the app parses for that path (the project's own model classes through
 * GsonInstance), worked out from the request it was sent. It logs every request; tests read the
 * log through calls(). Ports and address come from src/main/assets/config.properties, the file the
 * app reads. The socket side (script and event channels) is in SocketChannels, the CMS secure
 * session side in CmsSide.
 */
package stubs.tsm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnebex.mobilewallet.utils.AndroidUtil;
import com.ixnebex.mobilewallet.utils.GsonInstance;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.IntFunction;

import ru.evritro.whitebox.WhiteBox;
import ru.telvilor.innovation.tsm.backend.api.content.ContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationInfoContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationIssueContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ApplicationStateContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.CommonContentResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.codes.ServiceResponseCode;
import ru.telvilor.innovation.tsm.backend.api.content.values.ServiceStateReasonValue;
import ru.telvilor.innovation.tsm.backend.api.content.values.ServiceStateValue;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponse;
import ru.telvilor.innovation.tsm.backend.api.model.client.VerifiableClientResponse;
import ru.telvilor.innovation.tsm.backend.api.model.core.ShowcaseOfferId;
import ru.telvilor.innovation.tsm.backend.api.model.auth.MWLoginResponse;
import ru.telvilor.innovation.tsm.backend.api.model.auth.WBGetCodeResponse;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pSaveResponse;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pTransferFeeResponse;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pTransferLimitsResponse;
import ru.telvilor.innovation.tsm.backend.api.model.p2p.TsmP2pTransferRequestResponse;
import ru.telvilor.innovation.tsm.backend.api.model.plastic.PlasticUpdateResponseCode;
import ru.telvilor.innovation.tsm.backend.api.model.plastic.SectorKeyDescription;
import ru.telvilor.innovation.tsm.backend.api.model.plastic.TicketImageToWrite;
import ru.telvilor.innovation.tsm.backend.api.model.se.SecureElementScript;
import ru.telvilor.innovation.tsm.backend.api.model.service.offer.ServiceOfferListResponse;
import ru.telvilor.innovation.tsm.backend.api.model.service.restore.ServiceInstanceRecoveryItem;
import ru.telvilor.innovation.tsm.mw.api.model.ExecuteResponse;
import ru.telvilor.innovation.tsm.smartcard.utils.HexString;

public class TsmStandIn {

    static final String WALLET = "/wallet-admin/api/wallet/";
    static final String CMS = "/wallet-admin/cms/api/mcbp/api/1/0/";

    // ServiceStateValue and ServiceStateReasonValue keep their numbers private; find() is the way in
    static final int ACTIVE = number(ServiceStateValue::find, ServiceStateValue.ACTIVE);
    static final int SUSPENDED = number(ServiceStateValue::find, ServiceStateValue.SUSPENDED);
    static final int TERMINATED = number(ServiceStateValue::find, ServiceStateValue.TERMINATED);
    static final int NONE = number(ServiceStateReasonValue::find, ServiceStateReasonValue.NONE);
    static final int LOST = number(ServiceStateReasonValue::find, ServiceStateReasonValue.LOST);
    static final int REISSUED = number(ServiceStateReasonValue::find, ServiceStateReasonValue.REISSUED);

    // P2P limits; the fee is a share of the amount sent
    static final BigDecimal P2P_MIN = new BigDecimal("10.00");
    static final BigDecimal P2P_MAX = new BigDecimal("75000.00");
    static final BigDecimal P2P_FEE_RATE = new BigDecimal("0.015");
    static final BigDecimal PRICE_FEE_RATE = new BigDecimal("0.01");

    /** One logged request. status is set once it is answered. */
    public static final class Call {
        public final String path;
        public final Map<String, String> headers;
        public final String body;
        public volatile int status;
        Login login;

        Call(String path, Map<String, String> headers, String body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public JsonObject json() {
            JsonElement e = body.isEmpty() ? null : JsonParser.parseString(body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** The wallet the request is for: its wallet-id header, else the first wallet of its login. */
        String walletUid() {
            String id = header("wallet-id");
            if (id != null && !id.isEmpty() && (login == null || !id.equals(login.alias))) {
                return id;
            }
            return login != null && !login.walletUids.isEmpty() ? login.walletUids.get(0) : null;
        }

        @Override
        public String toString() {
            // login bodies carry wallet passwords and are left out
            return "POST " + path + " -> " + status + (body.isEmpty() || path.contains("/wb/") ? "" : " " + body);
        }
    }

    static final class Login {
        final String alias;
        final List<String> walletUids;

        Login(String alias, List<String> walletUids) {
            this.alias = alias;
            this.walletUids = walletUids;
        }
    }

    /** A product the stand-in issued or was told about, by service reference. */
    static final class Product {
        final String descriptor;
        final String walletUid;
        final boolean hce;
        volatile int state = ACTIVE;
        volatile int reason = NONE;
        volatile BigDecimal balance = BigDecimal.ZERO;

        Product(String descriptor, String walletUid, boolean hce) {
            this.descriptor = descriptor;
            this.walletUid = walletUid;
            this.hce = hce;
        }
    }

    static final class Reply {
        final int status;
        final byte[] body;
        Runnable after;

        Reply(int status, String body) {
            this.status = status;
            this.body = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        }
    }

    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    final Gson gson = GsonInstance.getGson();
    final Properties config = new Properties();
    final Map<String, Product> products = new ConcurrentHashMap<>();
    final CmsSide cms = new CmsSide(this);
    final SocketChannels sockets = new SocketChannels(this);
    final BlockingQueue<VerifiableClientResponse> events = new LinkedBlockingQueue<>();

    private final Map<String, Handler> routes = new HashMap<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final Map<String, Login> logins = new ConcurrentHashMap<>();
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    private final Map<String, VerifiableClientResponse> unacked = new ConcurrentHashMap<>();
    private final Map<String, String> ticketSessions = new ConcurrentHashMap<>();
    private final Map<String, String> savedCards = new ConcurrentHashMap<>();
    private final AtomicLong serial = new AtomicLong();
    private HttpServer http;
    private ExecutorService executor;

    /** Reads the app's settings from src/main/assets/config.properties under the working directory. */
    public TsmStandIn() throws IOException {
        this(new File("src/main/assets/config.properties"));
    }

    public TsmStandIn(File configFile) throws IOException {
        try (InputStream in = new FileInputStream(configFile)) {
            config.load(in);
        }
        if (!"false".equalsIgnoreCase(config.getProperty("ssl"))) {
            throw new IllegalStateException("the stand-in speaks plain HTTP and sockets: set ssl=false");
        }
        routes();
    }

    /** The settings it serves by, read from the config file; a test may set other ports in them before start(). */
    public Properties settings() {
        return config;
    }

    private void routes() {
        route("/wallet-admin/api/wb/getCode", this::getCode);
        route("/wallet-admin/api/wb/login", this::login);
        route("/wallet-admin/api/mw/event/get", this::eventGet);
        route("/wallet-admin/api/mw/event/put", this::eventPut);
        route("/wallet-admin/api/mw/execute", this::execute);
        route(WALLET + "preissue/start", this::issue);
        route(WALLET + "update/start", c -> update(c, "mainServiceReference", "showcaseOfferId"));
        route(WALLET + "service/updateData", c -> update(c, "serviceReference", "showcaseOfferId"));
        route(WALLET + "reinstall/start", c -> update(c, "serviceReference", "showcaseOfferId"));
        route(WALLET + "reissue/start", this::reissue);
        route(WALLET + "terminate/start", this::terminate);
        route(WALLET + "service/changeState", c -> state(c, c.json().get("serviceStateNum").getAsInt(),
                c.json().get("serviceStateReason").getAsInt()));
        route(WALLET + "service/activate", c -> state(c, ACTIVE, NONE));
        route(WALLET + "service/block", c -> state(c, SUSPENDED, LOST));
        route(WALLET + "service/state", c -> state(c, -1, -1));
        route(WALLET + "service/offer/update/list", this::offerUpdates);
        route(WALLET + "service/update/list", this::serviceUpdates);
        route(WALLET + "serviceInstanceRecovery/listSync", this::recoveryList);
        route(WALLET + "serviceInstanceRecovery/recoverOnSameDeviceSync", this::recover);
        route(WALLET + "service/operation", this::serviceOperation);
        route(WALLET + "offer/operation", this::offerOperation);
        route(WALLET + "service/offer/price", this::price);
        route(WALLET + "p2p/fee/get", this::p2pFee);
        route(WALLET + "p2p/fee/getByUid", this::p2pFee);
        route(WALLET + "p2p/transfer/limits", c -> answer(TsmP2pTransferLimitsResponse.class, null,
                p2pCode(c.json(), null), null, "minAmount", P2P_MIN, "maxAmount", P2P_MAX));
        route(WALLET + "p2p/request", this::p2pTransfer);
        route(WALLET + "p2p/requestByUid", this::p2pTransfer);
        route(WALLET + "p2p/save", this::p2pSave);
        route(WALLET + "p2p/drop", c -> {
            savedCards.remove(String.valueOf(str(c.json(), "cardUid")));
            return ok(params("cardUid", str(c.json(), "cardUid")));
        });
        route(WALLET + "plastic_update/get_keys", this::mifareKeys);
        route(WALLET + "plastic_update/get_available_updates", this::ticketUpdates);
        route(WALLET + "plastic_update/buy_concrete_ticket", this::buyTicket);
        route(WALLET + "plastic_update/ticket_was_stored", this::ticketStored);
        route(WALLET + "meta/set", c -> ok(params("name", str(c.json(), "name"))));
        route(WALLET + "meta/get", cms::keys);
        route(WALLET + "system/dump", c -> ok(params("tableName", str(c.json(), "tableName"))));
        route(WALLET + "service/seInfo", c -> ok(null));
        route(WALLET + "mcbp/mobilepin/reset/request", cms::pinReset);
        route(CMS + "requestMobilePinChange", cms::pinChange);
        route(CMS + "requestMobileCheck", cms::mobileCheck);
        route(CMS + "getMpaTransportKey", cms::transportKey);
        route("/wallet-admin/cms/api/rns/registerAgent", cms::registerAgent);
        route(CMS + "notification/authenticate", cms::authenticate);
        route(CMS + "activation/proof", cms::proof);
        route(CMS + "activate", cms::activate);
        route("/nxp/generate", this::cplc);
        route("/mock/se/execute", this::mockApdu);
    }

    private void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public synchronized void start() throws IOException {
        URL address = new URL(config.getProperty("tsm_address"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), address.getPort()), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        sockets.start(Integer.parseInt(config.getProperty("apdu_port")),
                Integer.parseInt(config.getProperty("event_port")));
        log("listening at " + address + ", apdu port " + config.getProperty("apdu_port")
                + ", event port " + config.getProperty("event_port"));
    }

    public synchronized void stop() {
        sockets.stop();
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** Every request so far, in order. */
    public List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** The requests to one path (query and doubled slashes left out). */
    public List<Call> calls(String path) {
        List<Call> result = new ArrayList<>();
        for (Call c : calls) {
            if (c.path.equals(path)) {
                result.add(c);
            }
        }
        return result;
    }

    /** Queues a server event for the app's next poll of event/get (or the event socket). */
    public void push(String walletUid, String sessionId, ContentResponseCode code, Map<String, String> params) {
        events.add(new VerifiableClientResponse(walletUid, sessionId, UUID.randomUUID().toString(), code,
                params == null ? null : new HashMap<>(params)));
    }

    /** RNS pushes (service, type, walletUid, data, sessionId, mode) go to this sink with the agent's push token. */
    public void setPushSink(BiConsumer<String, Map<String, String>> sink) {
        cms.setPushSink(sink);
    }

    /** Every RNS push sent so far. */
    public List<Map<String, String>> pushes() {
        return cms.pushes();
    }

    /** Each activation proof the CMS side unwrapped: {service request answered, Proof JSON}. */
    public List<String[]> proofs() {
        return cms.proofs();
    }

    /** The single-use keys (116 bytes each) the CMS side provisioned for the product, in order. */
    public List<byte[]> singleUseKeys(String serviceReference) {
        return cms.singleUseKeys(serviceReference);
    }

    /**
     * The CMS opens a secure session of its own accord for one service request (a PendingAction
     * name: DELETE, RESETMPA, REMOTEWIPE...) on the product, then CLOSE_SESSION; its RNS push is
     * in pushes().
     */
    public void remoteManagement(String walletUid, String action, String serviceReference) throws Exception {
        cms.startSession(walletUid, new String[]{action, serviceReference}, new String[]{"CLOSE_SESSION", null});
    }

    /** Queues a script of hex command APDUs for the script channel of the secure element with that alias. */
    public void queueScript(String secureElementAlias, String... apdus) {
        sockets.queueScript(secureElementAlias, apdus);
    }

    /** The same, as a critical script (run with the secure element locked) or not. */
    public void queueScript(String secureElementAlias, boolean critical, String... apdus) {
        sockets.queueScript(secureElementAlias, critical, apdus);
    }

    /** The scripts the app sent back over the script channel, with the card's responses in them. */
    public List<SecureElementScript> scriptResults() {
        return sockets.scriptResults();
    }

    /** Pushed events the app has fetched but not yet acknowledged. */
    public int unacknowledged() {
        return unacked.size();
    }

    /** Marks a pushed event as fetched, until the app confirms it (HTTP event/put or EVENT_CONFIRM). */
    void sent(VerifiableClientResponse event) {
        unacked.put(event.getVerificationUid(), event);
    }

    void confirmed(String verificationUid) {
        if (unacked.remove(verificationUid) == null) {
            log("confirmation of an unknown event " + verificationUid);
        }
    }

    static void log(String line) {
        System.out.println("[tsm stand-in] " + line);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange exchange) throws IOException {
        // the raw target, as "//x" would otherwise read as an authority; query and doubled slashes left out
        String path = exchange.getRequestURI().toString().split("\\?")[0].replaceAll("/{2,}", "/");
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        byte[] raw;
        try (InputStream in = exchange.getRequestBody()) {
            raw = in.readAllBytes();
        }
        Call call = new Call(path, headers, new String(raw, StandardCharsets.UTF_8));
        calls.add(call);
        Reply reply;
        try {
            Handler handler = routes.get(path);
            call.login = logins.get(String.valueOf(call.header("wallet-token")));
            if (handler == null) {
                reply = new Reply(404, null);
            } else if (call.login == null && !path.startsWith("/wallet-admin/api/wb/") && !path.startsWith("/mock/")) {
                reply = new Reply(401, null);
            } else {
                reply = handler.handle(call);
            }
        } catch (Exception | Error e) {
            log("failed on " + path + ": " + e);
            reply = new Reply(500, null);
        }
        call.status = reply.status;
        log(call.toString());
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        boolean empty = reply.body == null || reply.body.length == 0;
        exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!empty) {
                out.write(reply.body);
            }
        }
        if (reply.after != null) {
            reply.after.run();
        }
    }

    /**
     * The app's envelope (sessionId, responseType, responseCode, params) plus the fields of the
     * class the app parses the answer as, read into that class and written back.
     */
    Reply answer(Class<?> type, String sessionId, ContentResponseCode code, Map<String, String> params, Object... fields) {
        JsonObject tree = gson.toJsonTree(new ClientResponse(sessionId, code, params)).getAsJsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            tree.add((String) fields[i], gson.toJsonTree(fields[i + 1]));
        }
        return new Reply(200, through(type, tree));
    }

    Reply reply(ContentResponseCode code, String sessionId, Map<String, String> params) {
        return answer(VerifiableClientResponse.class, sessionId, code, params);
    }

    Reply ok(Map<String, String> params) {
        return reply(CommonContentResponseCode.OK, null, params);
    }

    /** JSON through a model class: a field the class lacks means the stand-in and the model disagree. */
    String through(Class<?> type, JsonElement tree) {
        JsonElement back = gson.toJsonTree(gson.fromJson(tree, type));
        if (tree.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull() && !back.getAsJsonObject().has(e.getKey())) {
                    throw new IllegalStateException(type.getSimpleName() + " has no field " + e.getKey());
                }
            }
        }
        return gson.toJson(back);
    }

    /** A model object from name/value pairs, checked against its class. */
    JsonElement model(Class<?> type, Object... fields) {
        JsonObject tree = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            tree.add((String) fields[i], gson.toJsonTree(fields[i + 1]));
        }
        return JsonParser.parseString(through(type, tree));
    }

    static Map<String, String> params(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                map.put(pairs[i], pairs[i + 1]);
            }
        }
        return map;
    }

    static String str(JsonObject o, String... path) {
        JsonElement e = o;
        for (String name : path) {
            if (e == null || !e.isJsonObject()) {
                return null;
            }
            e = e.getAsJsonObject().get(name);
        }
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static BigDecimal amount(JsonObject o, String... path) {
        String value = str(o, path);
        return value == null ? BigDecimal.ZERO : new BigDecimal(value);
    }

    String descriptor(JsonElement showcaseOfferId) {
        return showcaseOfferId == null || showcaseOfferId.isJsonNull() ? null
                : gson.fromJson(showcaseOfferId, ShowcaseOfferId.class).getDescriptor();
    }

    static String hash(String text, int hexChars) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexString.hexify(digest).substring(0, hexChars);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int number(IntFunction<Enum<?>> find, Enum<?> value) {
        for (int i = 0; i < 100; i++) {
            try {
                if (find.apply(i) == value) {
                    return i;
                }
            } catch (IllegalArgumentException e) {
                // not this one
            }
        }
        throw new IllegalArgumentException(String.valueOf(value));
    }

    /** An HCE product also tells the app to ask the CMS for its card profile (askForCardProfile). */
    Map<String, String> productParams(String reference) {
        Product p = products.get(reference);
        return params("serviceReference", reference, "showcaseOfferDescriptor", p.descriptor,
                "serviceState", String.valueOf(p.state), "serviceStateReason", String.valueOf(p.reason),
                "askForCardProfile", p.hce ? "true" : null);
    }

    /** An unknown reference is taken as a live product the stand-in did not issue. */
    Product product(String reference, String walletUid) {
        return products.computeIfAbsent(reference, r -> new Product(null, walletUid, false));
    }

    String newReference(String descriptor) {
        return "sr-" + descriptor.replace('$', '-') + "-" + serial.incrementAndGet();
    }

    /**
     * An asynchronous job: COMMON OK with a new session now; the events that move it on are pushed
     * for the app's polling, each step with the params given, then PROCESS_FINISHED unless left open.
     */
    Reply startJob(Call c, Map<String, String> params, boolean finish, ContentResponseCode... steps) {
        return startJob(c, UUID.randomUUID().toString(), params, finish, steps);
    }

    Reply startJob(Call c, String session, Map<String, String> params, boolean finish, ContentResponseCode... steps) {
        for (ContentResponseCode step : steps) {
            push(c.walletUid(), session, step, params);
        }
        if (finish) {
            push(c.walletUid(), session, CommonContentResponseCode.PROCESS_FINISHED, null);
        }
        return reply(CommonContentResponseCode.OK, session, null);
    }

    // ---------------------------------------------------------------- login and events

    private Reply getCode(Call c) {
        String code = UUID.randomUUID().toString();
        codes.add(code);
        return new Reply(200, through(WBGetCodeResponse.class, model(WBGetCodeResponse.class, "code", code)));
    }

    /** The code comes back WhiteBox-encrypted under the auth diversifier, as hex. */
    private Reply login(Call c) {
        JsonObject body = c.json();
        String encrypted = str(body, "code");
        byte[] plain = encrypted == null ? new byte[0]
                : WhiteBox.decrypt(null, HexString.parseHexString(encrypted), AndroidUtil.WHITE_BOX_AUTH_DIVERSIFIER);
        if (!codes.remove(new String(plain, StandardCharsets.UTF_8))) {
            return new Reply(401, null);
        }
        List<String> wallets = new ArrayList<>();
        JsonArray credentials = body.has("credentials") ? body.getAsJsonArray("credentials") : new JsonArray();
        for (JsonElement credential : credentials) {
            wallets.add(str(credential.getAsJsonObject(), "walletUid"));
        }
        String token = UUID.randomUUID().toString();
        Login login = new Login("alias-" + hash(String.join(",", wallets), 12), wallets);
        logins.put(token, login);
        return new Reply(200, through(MWLoginResponse.class,
                model(MWLoginResponse.class, "token", token, "walletsAlias", login.alias)));
    }

    private Reply eventGet(Call c) {
        VerifiableClientResponse event = events.poll();
        if (event == null) {
            return new Reply(204, null);
        }
        sent(event);
        return new Reply(200, gson.toJson(event));
    }

    private Reply eventPut(Call c) {
        confirmed(c.body.trim());
        return new Reply(200, null);
    }

    private Reply execute(Call c) {
        Map<String, String> result = new LinkedHashMap<>();
        JsonObject requestParams = c.json().getAsJsonObject("params");
        if (requestParams != null) {
            for (Map.Entry<String, JsonElement> e : requestParams.entrySet()) {
                result.put(e.getKey(), e.getValue().getAsString());
            }
        }
        result.put("resultCode", "ok");
        return new Reply(200, through(ExecuteResponse.class, model(ExecuteResponse.class, "params", result)));
    }

    // ---------------------------------------------------------------- products

    private Reply issue(Call c) {
        JsonObject body = c.json();
        String descriptor = descriptor(body.get("id"));
        boolean hce = secureElement(body).has("cbpSecureElement");
        String reference = newReference(descriptor);
        Product p = new Product(descriptor, c.walletUid(), hce);
        p.balance = amount(body, "paymentInfo", "amount");
        products.put(reference, p);
        queueInstallScript(c, body, descriptor);
        return startJob(c, productParams(reference), true, ApplicationIssueContentResponseCode.ISSUE_REQUEST_PROCESSED);
    }

    /** update/start, updateData and reinstall/start: the same product, topped up by what was paid. */
    private Reply update(Call c, String referenceField, String offerField) {
        JsonObject body = c.json();
        String reference = str(body, referenceField);
        Product p = product(reference, c.walletUid());
        p.balance = p.balance.add(amount(body, "paymentInfo", "amount"));
        Map<String, String> params = productParams(reference);
        String descriptor = descriptor(body.get(offerField));
        if (descriptor != null) {
            params.put("showcaseOfferDescriptor", descriptor);
        }
        queueInstallScript(c, body, descriptor != null ? descriptor : String.valueOf(p.descriptor));
        return startJob(c, params, true, ApplicationIssueContentResponseCode.ISSUE_REQUEST_PROCESSED);
    }

    private Reply reissue(Call c) {
        JsonObject body = c.json();
        Product old = product(str(body, "serviceReference"), c.walletUid());
        old.state = TERMINATED;
        old.reason = REISSUED;
        String descriptor = old.descriptor != null ? old.descriptor : "0$";
        String reference = newReference(descriptor);
        Product p = new Product(descriptor, c.walletUid(), old.hce);
        p.balance = old.balance;
        products.put(reference, p);
        return startJob(c, productParams(reference), true, ApplicationIssueContentResponseCode.ISSUE_REQUEST_PROCESSED);
    }

    private Reply terminate(Call c) {
        Product p = product(str(c.json(), "serviceReference"), c.walletUid());
        p.state = TERMINATED;
        p.reason = NONE;
        return startJob(c, null, true);
    }

    /** changeState / activate / block set the state; state (-1) only reads it. An unknown state or reason is refused. */
    private Reply state(Call c, int state, int reason) {
        String reference = str(c.json(), "serviceReference");
        Product p = product(reference, c.walletUid());
        if (state >= 0) {
            try {
                ServiceStateValue.find(state);
                ServiceStateReasonValue.find(reason);
            } catch (IllegalArgumentException e) {
                return reply(ApplicationStateContentResponseCode.STATE_CHANGE_ERROR, null, productParams(reference));
            }
            p.state = state;
            p.reason = reason;
        }
        return reply(ApplicationStateContentResponseCode.STATE_CURRENT_VALUE, null, productParams(reference));
    }

    private static JsonObject secureElement(JsonObject body) {
        JsonArray infos = body.getAsJsonArray("secureElementInfos");
        return infos != null && infos.size() > 0 ? infos.get(0).getAsJsonObject() : new JsonObject();
    }

    /** For an embedded secure element: a script selecting the offer's applet, announced by APDU_INCOMING. */
    private void queueInstallScript(Call c, JsonObject body, String descriptor) {
        String cplc = str(secureElement(body), "embeddedSecureElement", "cplc");
        if (cplc != null) {
            String aid = "F0" + hash(descriptor, 8);
            sockets.queueScript(cplc, "00A4040005" + aid + "00");
            push(c.walletUid(), null, CommonContentResponseCode.APDU_INCOMING, params("secureElementAlias", cplc));
        }
    }

    // ---------------------------------------------------------------- offers, recovery, info

    /** One element per offer: the offer itself with update "1", its params naming it. */
    private JsonObject offerElement(String descriptor) {
        ShowcaseOfferId id = new ShowcaseOfferId(descriptor);
        id.setUpdateId("1");
        JsonArray offerParams = new JsonArray();
        for (Map.Entry<String, String> e : params("showcaseOfferDescriptor", descriptor, "updateId", "1").entrySet()) {
            JsonObject nv = new JsonObject();
            nv.addProperty("name", e.getKey());
            nv.addProperty("value", e.getValue());
            offerParams.add(nv);
        }
        JsonObject offer = new JsonObject();
        offer.addProperty("forced", false);
        offer.add("id", gson.toJsonTree(id));
        offer.add("params", offerParams);
        JsonObject element = new JsonObject();
        element.addProperty("showcaseOfferId", id.getDescriptor());
        element.addProperty("hash", hash(id.getDescriptor(), 16));
        element.add("showcaseOffer", offer);
        return element;
    }

    private Reply offerUpdates(Call c) {
        JsonArray list = new JsonArray();
        list.add(offerElement(descriptor(c.json().get("showcaseOfferId"))));
        return answer(ServiceOfferListResponse.class, null, CommonContentResponseCode.OK, null,
                "serviceOfferElementList", list, "cacheVersion", serial.incrementAndGet());
    }

    private Reply serviceUpdates(Call c) {
        JsonArray list = new JsonArray();
        JsonObject described = c.json().getAsJsonObject("serviceInstanceDescriptions");
        for (String reference : described == null ? Collections.<String>emptySet() : described.keySet()) {
            Product p = products.get(reference);
            String descriptor = p != null && p.descriptor != null ? p.descriptor
                    : str(described.getAsJsonObject(reference), "showcaseOfferDescriptor");
            if (descriptor != null) {
                list.add(offerElement(descriptor));
            }
        }
        return answer(ServiceOfferListResponse.class, null, ServiceResponseCode.SERVICE_INSTANCE_UPDATE_LIST, null,
                "serviceOfferElementList", list, "cacheVersion", serial.incrementAndGet());
    }

    /** The wallet's products, as deployed elsewhere and open to recovery. */
    private Reply recoveryList(Call c) {
        JsonArray menu = new JsonArray();
        for (Map.Entry<String, Product> e : products.entrySet()) {
            Product p = e.getValue();
            if (p.descriptor != null && p.state != TERMINATED && e.getValue().walletUid != null
                    && e.getValue().walletUid.equals(c.walletUid())) {
                menu.add(model(ServiceInstanceRecoveryItem.class, "serviceReference", e.getKey(),
                        "showcaseOfferId", new ShowcaseOfferId(p.descriptor), "recoveryType", "DEPLOYED",
                        "state", p.state, "reason", p.reason, "allowRecovery", true));
            }
        }
        return reply(ServiceResponseCode.RECOVERY_MENU, null, params("recoveryMenu", menu.toString()));
    }

    private Reply recover(Call c) {
        String reference = str(c.json(), "serviceReference");
        Product p = reference == null ? null : products.get(reference);
        if (p == null || p.descriptor == null) {
            return reply(ServiceResponseCode.SERVICE_PERMANENTLY_UNAVAILABLE, null, params("serviceReference", reference));
        }
        Map<String, String> params = productParams(reference);
        params.put("serviceMetaVersion", "1");
        return reply(ApplicationInfoContentResponseCode.OFFLINE_META_INFO, null, params);
    }

    /**
     * balance answers what was paid into the product; extended identification needs a tax number
     * (tinNumber, 10 or 12 digits), else DATA_INVALID names the field; other operations echo what was asked.
     */
    private Reply serviceOperation(Call c) {
        JsonObject body = c.json();
        String reference = str(body, "serviceReference");
        String operation = str(body, "operation");
        Map<String, String> params = params("serviceReference", reference, "operation", operation);
        if ("BALANCE".equals(operation)) {
            params.put("balance", product(reference, c.walletUid()).balance.toPlainString());
        }
        String tin = str(body, "params", "tinNumber");
        if ("TCS_EXTENDED_IDENTIFICATION".equals(operation) && (tin == null || !tin.matches("\\d{10}|\\d{12}"))) {
            params.put("errorCode", "DATA_INVALID");
            params.put("fieldName", "tinNumber");
        }
        return reply(ApplicationInfoContentResponseCode.SERVICE_INFO, null, params);
    }

    private Reply offerOperation(Call c) {
        JsonObject body = c.json();
        Map<String, String> params = new LinkedHashMap<>();
        JsonObject asked = body.getAsJsonObject("params");
        if (asked != null) {
            for (Map.Entry<String, JsonElement> e : asked.entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        }
        params.put("showcaseOfferDescriptor", descriptor(body.get("showcaseOfferId")));
        params.put("offerOperation", str(body, "offerOperation"));
        return reply(ApplicationInfoContentResponseCode.OFFER_OPERATION, null, params);
    }

    /** The price of an offer: the amount asked plus a commission of PRICE_FEE_RATE of it. */
    private Reply price(Call c) {
        JsonObject body = c.json();
        BigDecimal amount = amount(body, "paymentInfo", "amount");
        BigDecimal commission = amount.multiply(PRICE_FEE_RATE).setScale(2, RoundingMode.HALF_UP);
        return reply(CommonContentResponseCode.OK, UUID.randomUUID().toString(), params(
                "showcaseOfferDescriptor", descriptor(body.get("id")), "amount", amount.toPlainString(),
                "commission", commission.toPlainString(), "amountWithCommission", amount.add(commission).toPlainString(),
                "currency", str(body, "paymentInfo", "currency")));
    }

    // ---------------------------------------------------------------- P2P

    private static boolean withinLimits(BigDecimal amount) {
        return amount.compareTo(P2P_MIN) >= 0 && amount.compareTo(P2P_MAX) <= 0;
    }

    /**
     * Why the money of a P2P call cannot go, or null: a saved card (by-uid calls) that is not held
     * or whose last four digits differ; an amount outside the limits.
     */
    private String p2pRefusal(JsonObject body) {
        if (body.has("cardUid")) {
            String card = savedCards.get(String.valueOf(str(body, "cardUid")));
            if (card == null || !card.split("/")[0].endsWith(String.valueOf(str(body, "panLastFour")))) {
                return "unknown card";
            }
        }
        return withinLimits(amount(body, "amount")) ? null : "amount out of limits";
    }

    /** The answer code: a target service not known here, or not active, first; then the refusal. */
    private ContentResponseCode p2pCode(JsonObject body, String refusal) {
        Product target = products.get(String.valueOf(str(body, "toServiceReference")));
        return target == null ? ServiceResponseCode.UNKNOWN_SERVICE_INSTANCE
                : target.state != ACTIVE ? ServiceResponseCode.SERVICE_TEMPORARY_UNAVAILABLE
                : refusal != null ? CommonContentResponseCode.UNKNOWN_ERROR : CommonContentResponseCode.OK;
    }

    /** The fee is P2P_FEE_RATE of the amount; a refused call says why in errorMessage. */
    private Reply p2pFee(Call c) {
        JsonObject body = c.json();
        BigDecimal amount = amount(body, "amount");
        String refusal = p2pRefusal(body);
        return answer(TsmP2pTransferFeeResponse.class, null, p2pCode(body, refusal), null,
                "fee", amount.multiply(P2P_FEE_RATE).setScale(2, RoundingMode.HALF_UP), "feeCurrency", str(body, "currency"),
                "minAmount", P2P_MIN, "maxAmount", P2P_MAX, "errorMessage", refusal);
    }

    private Reply p2pTransfer(Call c) {
        String refusal = p2pRefusal(c.json());
        ContentResponseCode code = p2pCode(c.json(), refusal);
        return answer(TsmP2pTransferRequestResponse.class, null, code, null,
                "transferId", code == CommonContentResponseCode.OK ? serial.incrementAndGet() : null, "errorMessage", refusal);
    }

    private Reply p2pSave(Call c) {
        JsonObject body = c.json();
        String card = str(body, "fromPanFragment") + "/" + str(body, "expMonth") + "/" + str(body, "expYear");
        String cardUid = "card-" + hash(card, 12);
        savedCards.put(cardUid, card);
        return answer(TsmP2pSaveResponse.class, null, CommonContentResponseCode.OK, null, "cardUid", cardUid);
    }

    // ---------------------------------------------------------------- transport tickets

    /** A MIFARE UID is 4 or 7 bytes (8 or 14 hex digits); others are refused with 66602. */
    private static boolean validUid(String uid) {
        return uid != null && uid.matches("([0-9A-Fa-f]{8}|[0-9A-Fa-f]{14})");
    }

    private Reply invalidUid(String uid) {
        return reply(PlasticUpdateResponseCode.PLASTIC_UPDATE_ERROR_INVALID_MIFARE_UID, null, params("mifareUid", uid));
    }

    /** Sector keys derived from the card's MIFARE UID, one per sector of the ticket, as mifareKeys. */
    private JsonArray sectorKeys(String uid, String idtt) {
        JsonArray keys = new JsonArray();
        for (int sector = 1; sector <= 2; sector++) {
            keys.add(model(SectorKeyDescription.class, "sectorNumber", sector,
                    "keyValue", hash(uid + "/" + sector, 12), "keyA", true, "idtt", idtt));
        }
        return keys;
    }

    /** The IDTT (the ticket's id on the card) follows from the card's UID. */
    private static String idtt(String uid) {
        return "idtt-" + hash(uid, 8);
    }

    private Reply mifareKeys(Call c) {
        String uid = str(c.json(), "mifareUid");
        if (!validUid(uid)) {
            return invalidUid(uid);
        }
        return ok(params("mifareUid", uid, "showcaseOfferDescriptor", descriptor(c.json().get("offerId")),
                "idtt", idtt(uid), "mifareKeys", sectorKeys(uid, idtt(uid)).toString()));
    }

    /** The updates on offer: first the IDTT they are for (the one sent, else the card's), then the offer's update. */
    private Reply ticketUpdates(Call c) {
        JsonObject body = c.json();
        String uid = str(body, "mifareUid");
        if (!validUid(uid)) {
            return invalidUid(uid);
        }
        String descriptor = descriptor(body.get("offerId"));
        String idtt = str(body, "idtt") != null ? str(body, "idtt") : idtt(uid);
        JsonArray updates = new JsonArray();
        updates.add(idtt);
        updates.add(descriptor + "$1");
        return ok(params("mifareUid", uid, "idtt", idtt,
                "showcaseOfferDescriptor", descriptor, "availableUpdates", updates.toString()));
    }

    /**
     * The new ticket image (plain, and hex-encoded for the card) with the keys to write it is pushed
     * (GET_NEW_TICKET_IMAGE_SUCCESS); the job ends when it is stored.
     */
    private Reply buyTicket(Call c) {
        JsonObject body = c.json();
        String uid = str(body, "mifareUid");
        if (!validUid(uid)) {
            return invalidUid(uid);
        }
        Map<Integer, String> blocks = new HashMap<>();
        blocks.put(4, (str(body, "ticketSeries") + hash(String.valueOf(str(body, "ticketImage")), 32)).substring(0, 32));
        Map<Integer, Integer> values = new HashMap<>();
        values.put(5, amount(body, "paymentInfo", "amount").intValue());
        String image = model(TicketImageToWrite.class, "dataBlocks", blocks, "valueBlocks", values).toString();
        String session = UUID.randomUUID().toString();
        ticketSessions.put(session, c.walletUid());
        String idtt = str(body, "idtt") != null ? str(body, "idtt") : idtt(uid);
        return startJob(c, session, params("showcaseOfferDescriptor", descriptor(body.get("offerId")),
                "ticketImagePlain", image, "ticketImage", HexString.hexify(image.getBytes(StandardCharsets.UTF_8)),
                "mifareKeys", sectorKeys(uid, idtt).toString()), false,
                PlasticUpdateResponseCode.PLASTIC_UPDATE_GET_NEW_TICKET_IMAGE_SUCCESS);
    }

    private Reply ticketStored(Call c) {
        JsonObject body = c.json();
        String session = str(body, "sessionId");
        String walletUid = ticketSessions.remove(String.valueOf(session));
        if (walletUid != null) {
            boolean stored = Boolean.parseBoolean(str(body, "success"));
            push(walletUid, session, stored ? PlasticUpdateResponseCode.PLASTIC_UPDATE_FINISH_PROCESS_SUCCESS
                    : PlasticUpdateResponseCode.PLASTIC_UPDATE_ERROR_SP_RETURNS_ERROR, params("failReason", str(body, "failReason")));
            push(walletUid, session, CommonContentResponseCode.PROCESS_FINISHED, null);
        }
        return ok(null);
    }

    // ---------------------------------------------------------------- mock secure element

    /** The mock SE's CPLC and keyset, made from the phone's IMEI: "cplc;keyset". */
    private Reply cplc(Call c) {
        String imei = String.valueOf(c.header("imei"));
        return new Reply(200, hash("cplc/" + imei, 40) + ";" + hash("keyset/" + imei, 4));
    }

    /** A mock SE answers 9000, to GET DATA of the CPLC with the CPLC it was given, and 6E00 to class FF. */
    private Reply mockApdu(Call c) {
        String apdu = c.body.trim().toUpperCase();
        if (apdu.startsWith("FF")) {
            return new Reply(200, "6E00");
        }
        return new Reply(200, (apdu.startsWith("80CA9F7F") ? String.valueOf(c.header("cplc")) : "") + "9000");
    }

    // ---------------------------------------------------------------- start from the command line

    /** Starts the stand-in: java stubs.tsm.TsmStandIn [config.properties]; it serves until killed. */
    public static void main(String[] args) throws Exception {
        TsmStandIn server = args.length > 0 ? new TsmStandIn(new File(args[0])) : new TsmStandIn();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        server.start();
        Thread.currentThread().join();
    }
}
