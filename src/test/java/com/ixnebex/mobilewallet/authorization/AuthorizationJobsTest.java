package com.ixnebex.mobilewallet.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.evritro.wallet.sdk.requestcontracts.MWAPIDumpRequestContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPISendAuthenticationInfoContract;
import com.evritro.wallet.sdk.requestcontracts.usage.MWAPIP2PTransferByPhoneContract;
import com.evritro.wallet.sdk.requestcontracts.usage.MWAPIRequestP2PTransferContract;
import com.evritro.wallet.sdk.service.connection.APIConnectionListener;
import com.evritro.wallet.sdk.service.connection.MWAPIConnector;
import com.evritro.wallet.sdk.service.content.MWAPIContentProvider;
import com.ixnebex.config.MWConfig;
import com.ixnebex.mobilewallet.WalletTestHost;
import com.ixnebex.mobilewallet.authorization.provider.content.RulesColumns;
import com.ixnebex.mobilewallet.service.auth.AuthContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import java.util.UUID;

/**
 * Authorization as another app meets it: it binds AuthorizationService through the SDK's
 * MWAPIConnector and asks a token for its api key (AuthorizationHandler, PermissionsRequest on the
 * debug build's api clients list, the rule stored in AuthorizationContentProvider, TokenManager);
 * TokenProvider answers the SDK's token query; WalletService lets in the intents of an authorized
 * caller and answers the others with ACTION_AUTHORIZATION_FAILED.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationJobsTest extends WalletTestHost {

    private static final String SHOP = "com.example.shop";
    private static final int SHOP_UID = 10123;
    private static final String SHOP_KEY = "shop-api-key";
    private static final String OTHER = "com.example.other";
    private static final int OTHER_UID = 10124;
    private static final String SHOP_CLIENT = "shop-client";
    private static final String SHOP_WALLET = "shop-wallet";
    private static final String AUTH_DATA = MWAPISendAuthenticationInfoContract.ACTION;

    private MWAPIConnector connector;

    /** Binds AuthorizationService as the SDK's MWAPIConnector does; the platform hands it the service's binder. */
    private void bind() {
        // tokens live in the process (AuthorizationManager), rules in the database: each test's
        // fresh database goes with a fresh process's empty token map
        AuthorizationManager.getInstance(app).resetTokens();
        Intent intent = new Intent().setClassName(app.getPackageName(), AuthorizationService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app.getPackageName(), AuthorizationService.class.getName()),
                Robolectric.buildService(AuthorizationService.class).create().get().onBind(intent));
        final boolean[] connected = new boolean[1];
        connector = new MWAPIConnector(app);
        connector.setListener(new APIConnectionListener() {
            public void onConnected() {
                connected[0] = true;
            }

            public void onServiceRequired() {
            }

            public void onDisconnected() {
            }
        });
        connector.connect(app.getPackageName(), AuthorizationService.class.getName());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not connected", connected[0] && connector.isConnected());
    }

    /** The token the caller of that uid gets for the api key, from a debug build (which reads the list). */
    private String tokenFor(String apiKey, int uid) {
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            ShadowBinder.setCallingUid(uid);
            return connector.getToken(apiKey);
        } finally {
            app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }

    /** The SDK's operation query (getOperationMeta) for the caller's wallet; null when the provider refuses. */
    private Cursor walletOperation(String apiKey, String callerToken, String action) {
        return resolver.query(MWAPIContentProvider.OPERATION_CONTENT_URI, null,
                "api_key=? AND token=? AND client_id=? AND wallet_entity_id=? AND entity_id=? AND _id=?"
                        + " AND expected_state=? AND operation_action=? AND entity_type=?",
                new String[] {apiKey, callerToken, SHOP_CLIENT, SHOP_WALLET, SHOP_WALLET, "-1",
                        Integer.toString(new MWAPISendAuthenticationInfoContract().getExpectedState()), action, "0"},
                null);
    }

    /** An intent as the SDK's startOperation builds it, plus the caller's package name. */
    private Intent intent(String action, int operationId, String callerToken) {
        Intent intent = new Intent(action);
        Bundle extras = new Bundle();
        extras.putString("extra_entity_id", SHOP_WALLET);
        extras.putString("extra_client_id", SHOP_CLIENT);
        extras.putInt("extra_operation_id", operationId);
        extras.putString("extra_process_uid", UUID.randomUUID().toString());
        extras.putString("extra_api_key", SHOP_KEY);
        extras.putString("extra_token", callerToken);
        extras.putString(AuthContract.EXTRA_PACKAGE_NAME, SHOP);
        intent.putExtras(extras);
        return intent;
    }

    private Intent awaitRefusal(int count) throws InterruptedException {
        assertTrue("no refusal " + count, await(() -> broadcasts(AuthContract.ACTION_AUTHORIZATION_FAILED).size() >= count,
                TIMEOUT_MS));
        Intent refusal = broadcasts(AuthContract.ACTION_AUTHORIZATION_FAILED).get(count - 1);
        assertEquals(SHOP, refusal.getPackage());
        return refusal;
    }

    @Test
    public void authorizedAndUnauthorizedCallers() throws Exception {
        assertFalse("config auth=false: intents are checked", MWConfig.getInstance().isAuthorized());
        String shopSignature = installApp(SHOP, SHOP_UID);
        installApp(OTHER, OTHER_UID);
        writeAuthList(new String[] {SHOP_KEY, shopSignature, SHOP, AUTH_DATA});
        bind();

        // the shop gets a token; its rule is stored; the SDK's token query gives the same token
        String shopToken = tokenFor(SHOP_KEY, SHOP_UID);
        assertNotNull(shopToken);
        Cursor rule = resolver.query(RulesColumns.CONTENT_URI, null, "api_key=?", new String[] {SHOP_KEY}, null);
        assertTrue(rule.moveToFirst());
        assertEquals(shopSignature, rule.getString(rule.getColumnIndex(RulesColumns.SIGNATURE)));
        assertEquals(AUTH_DATA, rule.getString(rule.getColumnIndex(RulesColumns.PERMISSIONS)));
        assertEquals(SHOP, rule.getString(rule.getColumnIndex(RulesColumns.PACKAGE_NAME)));
        rule.close();
        Cursor provided = resolver.query(
                Uri.parse("content://com.evritro.walletagent.authorization.tokenprovider/tokens/" + SHOP_KEY),
                null, null, null, null);
        assertTrue(provided.moveToFirst());
        assertEquals(shopToken, provided.getString(provided.getColumnIndex("token")));
        provided.close();

        // another app: with the shop's key (other signature) and with a key the list doesn't have
        assertNull(tokenFor(SHOP_KEY, OTHER_UID));
        assertNull(tokenFor("other-api-key", OTHER_UID));
        Cursor none = resolver.query(RulesColumns.CONTENT_URI, null, "api_key=?", new String[] {"other-api-key"}, null);
        assertEquals(0, none.getCount());
        none.close();

        // the provider answers the token holder and refuses a wrong token
        ShadowBinder.setCallingUid(SHOP_UID);
        assertNull(walletOperation(SHOP_KEY, "not-a-token", AUTH_DATA));
        Cursor operation = walletOperation(SHOP_KEY, shopToken, AUTH_DATA);
        assertNotNull(operation);
        assertTrue(operation.moveToFirst());
        int operationId = operation.getInt(operation.getColumnIndex("_id"));
        operation.close();

        // an action its rule allows runs and the result goes to the shop's package
        Intent allowed = intent(AUTH_DATA, operationId, shopToken);
        allowed.putExtra("wallet_id", "shop-wallet-0001");
        allowed.putExtra("wallet_password", "shop-secret");
        send(allowed);
        Intent done = awaitState(allowed, 2);
        assertEquals(SHOP, done.getPackage());
        assertTrue(broadcasts(AuthContract.ACTION_AUTHORIZATION_FAILED).isEmpty());

        // an action outside its rule, and a wrong token, are refused with their reasons
        send(intent(MWAPIDumpRequestContract.ACTION, operationId, shopToken));
        assertEquals(AuthContract.AUTH_FAILED_OPERATION_PERMITTED,
                awaitRefusal(1).getIntExtra(AuthContract.EXTRA_AUTH_FAILED_REASON, -1));
        send(intent(AUTH_DATA, operationId, UUID.randomUUID().toString()));
        assertEquals(AuthContract.AUTH_FAILED_INCORRECT_TOKEN,
                awaitRefusal(2).getIntExtra(AuthContract.EXTRA_AUTH_FAILED_REASON, -1));

        // without an api key, or without the package to answer, the intent is dropped silently
        Intent noKey = intent(AUTH_DATA, operationId, shopToken);
        noKey.removeExtra("extra_api_key");
        send(noKey);
        Intent unnamed = intent(AUTH_DATA, operationId, "wrong");
        unnamed.removeExtra(AuthContract.EXTRA_PACKAGE_NAME);
        send(unnamed);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, broadcasts(AuthContract.ACTION_AUTHORIZATION_FAILED).size());
        assertEquals(1, broadcasts(AUTH_DATA).size());
    }

    @Test
    public void anActionIsGrantedOnlyByItsWholeName() throws Exception {
        writeAuthList(new String[] {SHOP_KEY, installApp(SHOP, SHOP_UID), SHOP,
                AUTH_DATA + "," + MWAPIP2PTransferByPhoneContract.ACTION});
        bind();
        String shopToken = tokenFor(SHOP_KEY, SHOP_UID);
        send(intent(MWAPIRequestP2PTransferContract.ACTION, 1, shopToken));
        assertEquals(AuthContract.AUTH_FAILED_OPERATION_PERMITTED,
                awaitRefusal(1).getIntExtra(AuthContract.EXTRA_AUTH_FAILED_REASON, -1));
        AuthorizationAgent agent = AuthorizationManager.getInstance(app).getAuthorizationAgent();
        assertTrue(agent.isActionAllowed(SHOP_KEY, MWAPIP2PTransferByPhoneContract.ACTION));
        assertTrue(agent.isActionAllowed(SHOP_KEY, AUTH_DATA));
    }

    @Test
    public void tokenIsKeptWhileValidAndRenewedAfter() throws Exception {
        String shopSignature = installApp(SHOP, SHOP_UID);
        writeAuthList(new String[] {SHOP_KEY, shopSignature, SHOP, AUTH_DATA});
        bind();
        String first = tokenFor(SHOP_KEY, SHOP_UID);
        assertEquals(first, tokenFor(SHOP_KEY, SHOP_UID));

        AuthorizationManager.getInstance(app).getTokenObject(SHOP_KEY).invalidate();
        String second = tokenFor(SHOP_KEY, SHOP_UID);
        assertNotNull(second);
        assertNotEquals(first, second);
        AuthorizationAgent agent = AuthorizationManager.getInstance(app).getAuthorizationAgent();
        assertFalse(agent.isTokenValid(SHOP_KEY, first));
        assertTrue(agent.isTokenValid(SHOP_KEY, second));

        // the old token no longer opens WalletService
        send(intent(AUTH_DATA, 1, first));
        assertEquals(AuthContract.AUTH_FAILED_INCORRECT_TOKEN,
                awaitRefusal(1).getIntExtra(AuthContract.EXTRA_AUTH_FAILED_REASON, -1));
    }
}
