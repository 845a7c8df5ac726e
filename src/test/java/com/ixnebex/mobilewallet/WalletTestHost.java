package com.ixnebex.mobilewallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.evritro.wallet.sdk.requestcontracts.MWAPISendAuthenticationInfoContract;
import com.evritro.wallet.sdk.service.content.MWAPIContentProvider;
import com.ixnebex.config.MWConfig;
import com.ixnebex.mobilewallet.authorization.AuthorizationManager;
import com.ixnebex.mobilewallet.authorization.entity.ApiClientEntity;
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
import java.util.Properties;
import java.util.UUID;
import java.util.function.Predicate;

import stubs.tsm.TsmStandIn;

/**
 * Base of the Robolectric job tests (subclasses carry @RunWith(RobolectricTestRunner.class)).
 * Before each test: the Application from the manifest, the "BC" provider the Android platform would
 * supply, the ports of this run (-Dtsm.port.base=N gives N, N+1, N+2; else config.properties), the
 * stand-in TSM server on them and WalletService. A caller is the SDK's simple client (api key
 * "simpleapikey", which the authorization code knows) with a token from AuthorizationManager; its
 * wallet and operation rows are made through MWAPIContentProvider queries as the SDK makes them.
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
        }
        for (String key : new String[] {MWConfig.SERVER_ADDRESS, MWConfig.APDU_PORT, MWConfig.EVENT_PORT}) {
            tsm.settings().setProperty(key, settings.getProperty(key));
        }
        tsm.start();

        token = AuthorizationManager.getInstance(app).generateToken(API_KEY);
        serviceController = Robolectric.buildService(WalletService.class).create();
        service = serviceController.get();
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
    }

    /** Hands the intent to WalletService as a caller's startService reaches it. */
    protected void send(Intent intent) {
        service.onStartCommand(intent, 0, ++startId);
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
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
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
        Cursor c = resolver.query(MWAPIContentProvider.OPERATION_CONTENT_URI, null,
                "api_key=? AND token=? AND client_id=? AND wallet_entity_id=? AND entity_id=? AND _id=?"
                        + " AND expected_state=? AND operation_action=?",
                new String[] {API_KEY, token, CLIENT_ID, WALLET_ENTITY_ID, "?", Integer.toString(entityId),
                        "-1", action}, null);
        assertNotNull("operation query refused", c);
        try {
            return c.moveToFirst() ? c.getInt(c.getColumnIndex("_id")) : -1;
        } finally {
            c.close();
        }
    }

    /** The meta_info bundle of an operation as the SDK reads it (state, params...), or null. */
    protected Bundle operationMeta(int entityId, String action) {
        Cursor c = resolver.query(MWAPIContentProvider.OPERATION_CONTENT_URI, null,
                "api_key=? AND token=? AND client_id=? AND wallet_entity_id=? AND entity_id=? AND _id=?"
                        + " AND expected_state=? AND operation_action=?",
                new String[] {API_KEY, token, CLIENT_ID, WALLET_ENTITY_ID, "?", Integer.toString(entityId),
                        "-1", action}, null);
        assertNotNull("operation query refused", c);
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
        int op = operation(wallet, MWAPISendAuthenticationInfoContract.ACTION);
        Intent intent = operationIntent(MWAPISendAuthenticationInfoContract.ACTION, op);
        intent.putExtra("wallet_id", WALLET_ID);
        intent.putExtra("wallet_password", WALLET_PASSWORD);
        send(intent);
        Intent answer = awaitState(intent, 2);
        assertEquals(2, answer.getIntExtra("extra_operation_state", -1));
        return wallet;
    }
}
