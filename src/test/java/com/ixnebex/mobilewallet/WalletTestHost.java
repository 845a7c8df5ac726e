package com.ixnebex.mobilewallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.evritro.wallet.sdk.requestcontracts.MWAPISendAuthenticationInfoContract;
import com.evritro.wallet.sdk.service.content.MWAPIContentProvider;
import com.ixnebex.config.MWConfig;
import com.ixnebex.mobilewallet.authorization.AuthorizationManager;
import com.ixnebex.mobilewallet.authorization.entity.ApiClientEntity;
import com.ixnebex.mobilewallet.content.WalletContentProvider;
import com.ixnebex.mobilewallet.gcm.RegistrationIntentService;
import com.ixnebex.mobilewallet.gcm.WalletGcmListenerService;
import com.ixnebex.mobilewallet.service.BaseWalletService;
import com.ixnebex.mobilewallet.service.WalletService;
import com.ixnebex.mobilewallet.service.WalletServiceApplication;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Predicate;

import stubs.tsm.TsmStandIn;

/**
 * Base of the Robolectric job tests (subclasses carry @RunWith(RobolectricTestRunner.class)).
 * Before each test: the Application from the manifest, the "BC" provider the Android platform would
 * supply, the ports of this run (-Dtsm.port.base=N gives N, N+1, N+2 and sftp_port N+3; else
 * config.properties), the stand-in TSM server on them and WalletService. A caller is the SDK's
 * simple client (api key "simpleapikey", which the authorization code knows) with a token from
 * AuthorizationManager; its wallet and operation rows are made through MWAPIContentProvider queries
 * as the SDK makes them.
 */
public abstract class WalletTestHost {

    public static final String API_KEY = ApiClientEntity.SimpleClientInfo.API_KEY;
    public static final String CLIENT_ID = "test-client";
    public static final String WALLET_ENTITY_ID = "test-wallet";
    public static final String WALLET_ID = "wallet-0001";
    public static final String WALLET_PASSWORD = "secret-0001";
    public static final long TIMEOUT_MS = 15000;

    protected Application app;
    protected ContentResolver resolver;
    protected TsmStandIn tsm;
    protected WalletService service;
    protected ServiceController<WalletService> serviceController;
    protected String token;
    private int startId;
    private int pushesDelivered;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WalletServiceApplication);
        resolver = app.getContentResolver();
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }

        tsm = new TsmStandIn();
        Properties settings = MWConfig.getInstance().getProperties();
        String base = System.getProperty("tsm.port.base");
        if (base != null && !base.isEmpty()) {
            int port = Integer.parseInt(base);
            settings.setProperty(MWConfig.SERVER_ADDRESS, "http://127.0.0.1:" + port);
            settings.setProperty(MWConfig.APDU_PORT, Integer.toString(port + 1));
            settings.setProperty(MWConfig.EVENT_PORT, Integer.toString(port + 2));
            settings.setProperty(MWConfig.SFTP_PORT, Integer.toString(port + 3));
            // MWConfig keeps what it read first; a test without this host (StartTest) may have read the file's ports
            for (String cached : new String[] {"tsmAddress", "apduHostName", "apduPort", "eventPort", "sftpPort"}) {
                java.lang.reflect.Field f = MWConfig.class.getDeclaredField(cached);
                f.setAccessible(true);
                f.set(MWConfig.getInstance(), null);
            }
        }
        for (String key : new String[] {MWConfig.SERVER_ADDRESS, MWConfig.APDU_PORT, MWConfig.EVENT_PORT}) {
            tsm.settings().setProperty(key, settings.getProperty(key));
        }
        tsm.start();

        if (hce()) {
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        }
        // each test is a fresh app process: the agent log (a static writer) opens again in this test's files dir
        java.lang.reflect.Field logWriter = com.ixnebex.logger.Logger.class.getDeclaredField("sInternalWriter");
        logWriter.setAccessible(true);
        logWriter.set(null, null);
        com.ixnebex.logger.Logger.setContext(app);
        token = AuthorizationManager.getInstance(app).generateToken(API_KEY);
        serviceController = Robolectric.buildService(WalletService.class).create();
        service = serviceController.get();
    }

    /**
     * Override to return true for a device with NFC and host card emulation (the platform features
     * set before WalletService is built), so the service takes its HCE/CBP path and push registration.
     */
    protected boolean hce() {
        return false;
    }

    @After
    public void stopHost() throws Exception {
        if (serviceController != null) {
            serviceController.destroy();
            for (int i = 0; i < 100 && BaseWalletService.getInstance() != null; i++) {
                Thread.sleep(20);
            }
        }
        if (tsm != null) {
            tsm.stop();
        }
        // the stopped service's handler thread (its onDestroy work), event looper and process threads
        // end on their own; until they have, they may still write into the next test's databases
        for (int i = 0; i < 150 && serviceThreadsAlive(); i++) {
            Thread.sleep(20);
        }
    }

    private static boolean serviceThreadsAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && (t.getName().startsWith("ProcessThread") || t.getName().startsWith("EventLooper")
                    || t.getName().equals("Wallet service handler thread"))) {
                return true;
            }
        }
        return false;
    }

    /** Hands the intent to WalletService as a caller's startService reaches it. */
    protected void send(Intent intent) {
        service.onStartCommand(intent, 0, ++startId);
    }

    /** Stops WalletService and creates it again, as the platform restarts the app (the rows stay). */
    protected void restartService() throws InterruptedException {
        serviceController.destroy();
        for (int i = 0; i < 100 && BaseWalletService.getInstance() != null; i++) {
            Thread.sleep(20);
        }
        serviceController = Robolectric.buildService(WalletService.class).create();
        service = serviceController.get();
    }

    /** An intent for an operation as the SDK's startOperation builds it (a new process uid). */
    protected Intent operationIntent(String action, int operationId) {
        Intent intent = new Intent(action);
        Bundle extras = new Bundle();
        extras.putString("extra_entity_id", "?");
        extras.putString("extra_client_id", CLIENT_ID);
        extras.putInt("extra_operation_id", operationId);
        extras.putString("extra_process_uid", UUID.randomUUID().toString());
        extras.putString("extra_api_key", API_KEY);
        extras.putString("extra_token", token);
        intent.putExtras(extras);
        return intent;
    }

    /** Broadcasts sent so far with that action. */
    protected List<Intent> broadcasts(String action) {
        List<Intent> result = new ArrayList<>();
        List<Intent> sentSoFar = null;
        // the app's threads add to the list while it is copied
        while (sentSoFar == null) {
            try {
                sentSoFar = new ArrayList<>(shadowOf(app).getBroadcastIntents());
            } catch (java.util.ConcurrentModificationException e) {
                Thread.yield();
            }
        }
        for (Intent sent : sentSoFar) {
            if (action.equals(sent.getAction())) {
                result.add(sent);
            }
        }
        return result;
    }

    /** Waits (bounded, idling the main looper) for a broadcast with that action that the predicate takes. */
    protected Intent awaitBroadcast(String action, Predicate<Intent> predicate, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent : broadcasts(action)) {
                if (predicate == null || predicate.test(sent)) {
                    return sent;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    protected Intent awaitBroadcast(String action, Predicate<Intent> predicate) throws InterruptedException {
        return awaitBroadcast(action, predicate, TIMEOUT_MS);
    }

    /** Waits for the broadcast of an operation's process (by its extra_process_uid) in the given state (0, 1, 2). */
    protected Intent awaitState(Intent sent, int state) throws InterruptedException {
        final String uid = sent.getStringExtra("extra_process_uid");
        Intent answer = awaitBroadcast(sent.getAction(), i -> uid.equals(i.getStringExtra("extra_process_uid"))
                && i.getIntExtra("extra_operation_state", -1) == state);
        assertNotNull("no state " + state + " broadcast for " + sent.getAction(), answer);
        return answer;
    }

    /**
     * The caller's ACTION_OPERATION_RESULT_PROCESSED for an operation it sent (by its process uid), as
     * the SDK acknowledges a result; waits for the callback, after which the operation can be used again.
     */
    protected void resultProcessed(Intent sent) throws InterruptedException {
        final String uid = sent.getStringExtra("extra_process_uid");
        Intent done = new Intent("com.ixnebex.mobilewallet.ACTION_OPERATION_RESULT_PROCESSED");
        done.putExtra("extra_process_uid", uid);
        done.putExtra("extra_api_key", API_KEY);
        done.putExtra("extra_token", token);
        send(done);
        assertNotNull("no result-processed callback", awaitBroadcast(
                "com.ixnebex.mobilewallet.ACTION_OPERATION_RESULT_PROCESSED_CALLBACK",
                i -> uid.equals(i.getStringExtra("operation_uid"))));
    }

    /** Waits until the condition holds (bounded); true if it did. */
    protected boolean await(java.util.function.BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Runs RegistrationIntentService as the platform runs the intent RegistrationIntentService.register starts. */
    protected void runRegistrationService() {
        Robolectric.buildIntentService(RegistrationIntentService.class,
                new Intent(app, RegistrationIntentService.class)).create().handleIntent().destroy();
    }

    /** Delivers a push message (its data as string extras) to WalletGcmListenerService, as the push stand-in does. */
    protected void pushMessage(Map<String, String> data) {
        Intent intent = new Intent(app, WalletGcmListenerService.class);
        intent.putExtra("from", app.getString(R.string.gcm_defaultSenderId));
        for (Map.Entry<String, String> e : data.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        Robolectric.buildService(WalletGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    /** Delivers the stand-in server's RNS pushes not delivered yet; returns how many. */
    protected int deliverPushes() {
        List<Map<String, String>> pushes = tsm.pushes();
        int n = 0;
        for (; pushesDelivered < pushes.size(); pushesDelivered++, n++) {
            pushMessage(pushes.get(pushesDelivered));
        }
        return n;
    }

    /**
     * Another app on this device: its package, signed with a certificate of its own, under uid.
     * Returns the certificate's hash as the wallet's authorization code computes it.
     */
    protected String installApp(String packageName, int uid) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        byte[] certificate = (packageName + "/" + uid).getBytes();
        info.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature(certificate)};
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, packageName);
        return com.ixnebex.mobilewallet.utils.AndroidUtil.generateSHA1FromSignature(certificate);
    }

    /**
     * Writes the api clients list that PermissionsRequest reads in a debug build
     * (mock/auth_list.json on external storage); each entry is {apiKey, signature, packageName, permissions}.
     */
    protected void writeAuthList(String[]... entries) throws java.io.IOException {
        org.json.JSONArray list = new org.json.JSONArray();
        for (String[] e : entries) {
            try {
                list.put(new org.json.JSONObject().put("apiKey", e[0]).put("signature", e[1])
                        .put("packageName", e[2]).put("permissions", e[3]));
            } catch (org.json.JSONException x) {
                throw new java.io.IOException(x);
            }
        }
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                com.ixnebex.mobilewallet.authorization.request.PermissionsRequest.MOCK_AUTH_FILE_PATH);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), list.toString().getBytes("UTF-8"));
    }

    /** Rows of a WalletContentProvider table (all columns as strings) matching the selection. */
    protected List<Map<String, String>> rows(String table, String selection, String... args) {
        List<Map<String, String>> result = new ArrayList<>();
        Cursor c = resolver.query(android.net.Uri.parse("content://" + WalletContentProvider.AUTHORITY + "/" + table),
                null, selection, args.length == 0 ? null : args, null);
        assertNotNull("no table " + table, c);
        try {
            while (c.moveToNext()) {
                Map<String, String> row = new java.util.LinkedHashMap<>();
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

    /** The caller's wallet entity (_id in client_entity), made on first use by the provider's WalletDataAccessor. */
    protected int walletEntity() {
        Cursor c = resolver.query(MWAPIContentProvider.ENTITY_CONTENT_URI, null,
                "api_key=? AND token=? AND client_id=? AND wallet_entity_id=?",
                new String[] {API_KEY, token, CLIENT_ID, WALLET_ENTITY_ID}, null);
        assertNotNull("entity query refused", c);
        try {
            while (c.moveToNext()) {
                if (WALLET_ENTITY_ID.equals(c.getString(c.getColumnIndex("entity_id")))
                        && c.getInt(c.getColumnIndex("entity_type")) == 0) {
                    return Integer.parseInt(c.getString(c.getColumnIndex("_id")));
                }
            }
        } finally {
            c.close();
        }
        throw new AssertionError("no wallet entity");
    }

    /**
     * The operation row (_id in client_entity_operation) for the action on the entity, made by the
     * provider's OperationContentHelper when there is none, as the SDK's operation queries make it.
     * Returns -1 if the provider gives none.
     */
    protected int operation(int entityId, String action) {
        return operationId(operationCursor(entityId, action, "-1", "-1"));
    }

    /**
     * As operation(int, String), with the SDK's own selection (BaseWalletAgentClientInterface.
     * getOperationMeta): the contract's expected entity state and entity type, so an entity in
     * another state has no operation (-1), as the SDK refuses it with OperationUnavailableException.
     */
    protected int operation(int entityId, com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract contract) {
        return operationId(operationCursor(entityId, contract.getAction(),
                Integer.toString(contract.getExpectedState()), Integer.toString(contract.getEntityType())));
    }

    private static int operationId(Cursor c) {
        try {
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("_id")) : -1;
        } finally {
            c.close();
        }
    }

    private Cursor operationCursor(int entityId, String action, String expectedState, String entityType) {
        Cursor c = resolver.query(MWAPIContentProvider.OPERATION_CONTENT_URI, null,
                "api_key=? AND token=? AND client_id=? AND wallet_entity_id=? AND entity_id=? AND _id=?"
                        + " AND expected_state=? AND operation_action=? AND entity_type=?",
                new String[] {API_KEY, token, CLIENT_ID, WALLET_ENTITY_ID, "?", Integer.toString(entityId),
                        expectedState, action, entityType}, null);
        assertNotNull("operation query refused", c);
        return c;
    }

    /** The meta_info bundle of an operation as the SDK reads it (state, params...), or null. */
    protected Bundle operationMeta(int entityId, String action) {
        Cursor c = operationCursor(entityId, action, "-1", "-1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Bundle meta = com.evritro.wallet.sdk.service.content.ParcelableUtil.unmarshall(
                    c.getBlob(c.getColumnIndex("meta_info")), Bundle.CREATOR);
            meta.putString("operation_uid", c.getString(c.getColumnIndex("operation_uid")));
            return meta;
        } finally {
            c.close();
        }
    }

    /**
     * J1: gives the caller's wallet its credentials (WALLET_ID, WALLET_PASSWORD) through
     * ACTION_AUTHENTICATION_DATA, which makes the service active; returns the wallet entity.
     */
    protected int authenticate() throws InterruptedException {
        int wallet = walletEntity();
        int op = operation(wallet, new MWAPISendAuthenticationInfoContract());
        Intent intent = operationIntent(MWAPISendAuthenticationInfoContract.ACTION, op);
        intent.putExtra("wallet_id", WALLET_ID);
        intent.putExtra("wallet_password", WALLET_PASSWORD);
        send(intent);
        Intent answer = awaitState(intent, 2);
        assertEquals(2, answer.getIntExtra("extra_operation_state", -1));
        return wallet;
    }

    /**
     * The caller's product entity for a showcase offer descriptor ("serviceId$offerId"), made on first
     * use by the provider's ProductContentHelper with its product row, as the SDK's entity query makes it.
     */
    protected int productEntity(String descriptor) {
        Cursor c = resolver.query(MWAPIContentProvider.ENTITY_CONTENT_URI, null,
                "api_key=? AND token=? AND client_id=? AND wallet_entity_id=? AND entity_id=? AND entity_type=?",
                new String[] {API_KEY, token, CLIENT_ID, WALLET_ENTITY_ID, descriptor, "1"}, null);
        assertNotNull("entity query refused", c);
        try {
            assertTrue("no product entity", c.moveToFirst());
            return Integer.parseInt(c.getString(c.getColumnIndex("_id")));
        } finally {
            c.close();
        }
    }

    /**
     * J2: issues the product of that descriptor through ACTION_COMMAND_ISSUE_SERVICE, paid with the
     * amount (RUB) from a card, and waits for its success; returns the product entity. Needs authenticate().
     */
    protected int issueProduct(String descriptor, String amount) throws InterruptedException {
        int product = productEntity(descriptor);
        Intent intent = operationIntent("com.ixnebex.mobilewallet.ACTION_COMMAND_ISSUE_SERVICE",
                operation(product, new com.evritro.wallet.sdk.requestcontracts.MWAPIProductIssueContract()));
        intent.putExtra("extra_request_params", new Bundle());
        intent.putExtra("extra_main_payment_info", "{\"mAmount\":\"" + amount + "\",\"mCurrency\":\"RUB\"}");
        intent.putExtra("extra_pan", "5555444433332222");
        intent.putExtra("extra_expire_date", "12/30");
        intent.putExtra("extra_holder_name", "TEST HOLDER");
        send(intent);
        awaitState(intent, 2);
        return product;
    }
}
