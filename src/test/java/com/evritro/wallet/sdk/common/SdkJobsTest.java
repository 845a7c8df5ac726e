package com.evritro.wallet.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.evritro.wallet.sdk.BaseActions;
import com.evritro.wallet.sdk.SdkVersion;
import com.evritro.wallet.sdk.common.exceptions.IllegalOperationStateException;
import com.evritro.wallet.sdk.common.exceptions.OperationUnavailableException;
import com.evritro.wallet.sdk.common.exceptions.TokenUnavailableException;
import com.evritro.wallet.sdk.operations.AbstractMWAPIOperation;
import com.evritro.wallet.sdk.operations.DumpOperation;
import com.evritro.wallet.sdk.operations.ExpectedWalletState;
import com.evritro.wallet.sdk.operations.usage.MWAPICheckPaymentAvailabilityOperation;
import com.evritro.wallet.sdk.operations.usage.MWAPIPaymentOperation;
import com.evritro.wallet.sdk.requestcontracts.MWAPIDumpRequestContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPIOperationContract;
import com.evritro.wallet.sdk.requestcontracts.MWAPISendAuthenticationInfoContract;
import com.evritro.wallet.sdk.requestcontracts.restoration.MWAPIProductRecoveryListContract;
import com.evritro.wallet.sdk.requestcontracts.usage.MWAPICheckPaymentAvailabilityContract;
import com.evritro.wallet.sdk.responsecontracts.MWAPIDumpResponseContract;
import com.evritro.wallet.sdk.service.content.contracts.EntityType;
import com.ixnebex.mobilewallet.WalletTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The client SDK as another app uses it: BaseWalletAgentClientInterface finds the agent package
 * (APIServiceInitter, SeApiValidator), gets its token from TokenProvider, reads its wallet and
 * operations through MWAPIContentProvider, starts operations (AbstractMWAPIOperation with their
 * request contracts, OperationDataHelper), which the platform delivers to WalletService, and reads
 * the results back; its receivers (ServiceInstallationReceiver, SdkVersionBroadcastReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends WalletTestHost {

    private static final String SHOP = "com.example.shop";
    private static final int SHOP_UID = 10123;
    private static final String SHOP_KEY = "shop-api-key";
    private static final String SHOP_CLIENT = "shop-client";
    private static final String SHOP_WALLET = "shop-wallet";
    /** The agent's package as the SE API validators name it on a device with host card emulation. */
    private static final String AGENT = "com.evritro.walletagent.common.hce";
    /** An action of a newer SDK that this agent doesn't know. */
    private static final String NEWER_ACTION = "com.evritro.mobilewallet.ACTION_FROM_A_NEWER_SDK";

    /** The shop's SDK client (the SDK's clients extend the base interface and expose its operations). */
    private class ShopClient extends BaseWalletAgentClientInterface {
        final List<String> events = new ArrayList<>();

        ShopClient(String apiKey) {
            super(app, apiKey, SHOP_CLIENT);
            setWalletEntityId(SHOP_WALLET);
        }

        String run(AbstractMWAPIOperation operation) throws Exception {
            return wrapAndExecuteOperation(operation);
        }

        void init() throws InterruptedException {
            initService(new APIServiceStateListener() {
                public void onServiceInitFinished() {
                    events.add("finished");
                }

                public void onServiceInstallRequired() {
                    events.add("installRequired");
                }

                public void noAvailableServiceFound() {
                    events.add("none");
                }

                public void onServiceInitFailed() {
                    events.add("failed");
                }

                public void onServiceInstalled() {
                    events.add("installed");
                }

                public void onServiceInstallStarted() {
                    events.add("installStarted");
                }
            });
            assertTrue("no init answer", await(() -> !events.isEmpty(), TIMEOUT_MS));
        }
    }

    /** The shop app, its entry in the api clients list and the HCE feature; the agent is this app. */
    private void device(String permissions) throws Exception {
        // tokens live in the process, rules in the database: a fresh database, a fresh token map
        com.ixnebex.mobilewallet.authorization.AuthorizationManager.getInstance(app).resetTokens();
        writeAuthList(new String[] {SHOP_KEY, installApp(SHOP, SHOP_UID), SHOP, permissions});
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        ShadowBinder.setCallingUid(SHOP_UID);
    }

    /** The first token is given by a debug build (the only one that reads the list here). */
    private ShopClient initedClient() throws Exception {
        ShopClient client = new ShopClient(SHOP_KEY);
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            client.init();
        } finally {
            app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
        return client;
    }

    /** The platform hands WalletService the intent the SDK started for the agent's service. */
    private Intent deliverStarted() throws InterruptedException {
        assertTrue("nothing started", await(() -> shadowOf(app).peekNextStartedService() != null, TIMEOUT_MS));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AGENT, started.getComponent().getPackageName());
        if (started.getAction() != null) {
            send(started);
        }
        return started;
    }

    @Test
    public void callerRunsOperationsThroughTheSdk() throws Exception {
        device(MWAPISendAuthenticationInfoContract.ACTION + "," + MWAPIDumpRequestContract.ACTION + ","
                + BaseActions.ACTION_OPERATION_RESULT_PROCESSED + "," + NEWER_ACTION);
        ShopClient client = initedClient();
        assertEquals("[finished]", client.events.toString());
        assertEquals(AGENT, client.getPackageName());
        assertEquals(app.getPackageName(), client.getPackageName());
        assertTrue(client.isServiceInstalled());
        deliverStarted();
        assertEquals(com.ixnebex.mobilewallet.content.WalletContentProvider.DATABASE_VERSION, client.getVersion());

        // the wallet entity, made by the provider on the first query
        Bundle wallet = client.getWallet();
        assertNotNull(wallet);
        assertEquals(SHOP_WALLET, wallet.getString("entity_id"));
        int walletId = wallet.getInt("_id");
        // no credentials yet: the authentication row has no meta, which reads back as an empty Bundle
        Bundle authentication = client.getAuthenticationInfo();
        assertEquals(SHOP_WALLET, authentication.getString("entity_id"));
        assertEquals(2, authentication.size());

        // credentials for the wallet: a storable operation; its state is read back from the provider
        AbstractMWAPIOperation credentials = new MWAPIPaymentOperation(walletId, new MWAPISendAuthenticationInfoContract());
        Bundle extras = new Bundle();
        extras.putString("wallet_id", "shop-wallet-0001");
        extras.putString("wallet_password", "shop-secret");
        credentials.setExtras(extras);
        String uid = client.run(credentials);
        Intent sent = deliverStarted();
        assertEquals(uid, sent.getStringExtra("extra_process_uid"));
        assertEquals(SHOP, awaitState(sent, 2).getPackage());
        assertTrue(await(() -> client.getOperationState(SHOP_WALLET, uid) == 2, TIMEOUT_MS));
        assertEquals(MWAPISendAuthenticationInfoContract.ACTION, client.getOperationAction(uid));
        List<Bundle> pending = client.getPendingOperationsByEntityId(SHOP_WALLET);
        assertEquals(1, pending.size());
        assertEquals(uid, pending.get(0).getString("operation_uid"));

        // the caller takes the result: the agent confirms to the shop
        client.operationResultProcessed(uid);
        deliverStarted();
        Intent callback = awaitBroadcast(BaseActions.ACTION_OPERATION_RESULT_PROCESSED_CALLBACK,
                i -> uid.equals(i.getStringExtra("operation_uid")));
        assertNotNull(callback);
        assertEquals(SHOP, callback.getPackage());

        // a dump request: its answer comes as the dump response contract describes it
        Bundle dump = new Bundle();
        dump.putString(MWAPIDumpRequestContract.SESSION, "shop-session-1");
        dump.putString(MWAPIDumpRequestContract.DATA,
                "{\"dumpType\":\"client\",\"data\":\"shop-data\",\"actionName\":\"shop-action\"}");
        client.dump(dump);
        deliverStarted();
        Intent response = awaitBroadcast(MWAPIDumpResponseContract.ACTION, null);
        assertNotNull(response);
        assertEquals("shop-session-1", response.getStringExtra(MWAPIDumpResponseContract.SESSION));
        assertEquals("shop-data", response.getStringExtra(MWAPIDumpResponseContract.DATA));
        assertEquals("shop-action", response.getStringExtra(MWAPIDumpResponseContract.ACTION_NAME));

        // an action this agent doesn't know: answered as unsupported, with the agent's SDK version,
        // which the caller's SdkVersionBroadcastReceiver compares with its own
        final List<String> verdicts = new ArrayList<>();
        app.registerReceiver(new SdkVersionBroadcastReceiver() {
            protected void handleCorrectComponents(Intent intent) {
                verdicts.add("correct");
            }

            protected void handleOldAgent(Intent intent) {
                verdicts.add("oldAgent");
            }

            protected void handleOldClient(Intent intent) {
                verdicts.add("oldClient");
            }
        }, new IntentFilter(NEWER_ACTION));
        client.run(new MWAPIPaymentOperation(walletId, new NewerContract()));
        Intent unsupported = deliverStarted();
        Intent answer = awaitState(unsupported, 0);
        assertEquals(Long.toString(SdkVersion.getVersion()),
                answer.getBundleExtra("extra_operation_params").getString(SdkVersion.EXTRA_SDK_VERSION));
        assertTrue(await(() -> !verdicts.isEmpty(), TIMEOUT_MS));
        assertEquals("[correct]", verdicts.toString());
    }

    @Test
    public void sdkRefusesWhatItsRulesRefuse() throws Exception {
        device(MWAPISendAuthenticationInfoContract.ACTION + "," + MWAPIDumpRequestContract.ACTION + ","
                + MWAPIProductRecoveryListContract.ACTION + "," + BaseActions.ACTION_OPERATION_RESULT_PROCESSED);
        ShopClient client = initedClient();
        deliverStarted();
        int walletId = client.getWallet().getInt("_id");

        // credentials once: then the wallet is no longer in the state that operation expects
        AbstractMWAPIOperation credentials = new MWAPIPaymentOperation(walletId, new MWAPISendAuthenticationInfoContract());
        Bundle extras = new Bundle();
        extras.putString("wallet_id", "shop-wallet-0001");
        extras.putString("wallet_password", "shop-secret");
        credentials.setExtras(extras);
        client.run(credentials);
        awaitState(deliverStarted(), 2);
        try {
            client.run(credentials);
            fail("credentials twice");
        } catch (OperationUnavailableException expected) {
        }

        // an operation whose result the caller hasn't taken blocks another run until it does
        AbstractMWAPIOperation recoveryList = new MWAPIPaymentOperation(walletId, new MWAPIProductRecoveryListContract());
        String uid = client.run(recoveryList);
        awaitState(deliverStarted(), 2);
        try {
            client.run(recoveryList);
            fail("run while its result is not taken");
        } catch (IllegalOperationStateException expected) {
        }
        client.operationResultProcessed(uid, true);
        deliverStarted();
        assertTrue(await(() -> {
            try {
                return client.getOperationMeta(recoveryList).getString("operation_uid") == null;
            } catch (Exception e) {
                return false;
            }
        }, TIMEOUT_MS));
        client.run(recoveryList);

        // a product in its default state offers no payment operation
        Bundle product = client.getProduct("100$200");
        assertNotNull(product);
        try {
            client.run(new MWAPICheckPaymentAvailabilityOperation(product.getInt("_id")));
            fail("payment check on a product not active");
        } catch (OperationUnavailableException expected) {
        }

        // without a token for its api key the SDK has nothing to ask
        ShopClient stranger = new ShopClient("unknown-api-key");
        stranger.init();
        assertEquals("[failed]", stranger.events.toString());
        assertNull(stranger.getWallet());
        try {
            stranger.run(new DumpOperation(SHOP_WALLET));
            fail("no token");
        } catch (TokenUnavailableException expected) {
        }

        while (shadowOf(app).getNextStartedService() != null) {
            // the starts above (the stranger's init starts the service too) are not looked at
        }

        // startOperation through OperationDataHelper: the operation row is found through the
        // provider, and an extra that the contract expects must be there
        OperationDataHelper helper = new OperationDataHelper();
        helper.setContext(app);
        helper.setClientId(SHOP_CLIENT);
        helper.setApiKey(SHOP_KEY);
        helper.setPackageName(AGENT);
        helper.setServiceName(client.getServiceName());
        helper.setToken(providerToken());
        helper.setWalletEntityId(SHOP_WALLET);
        DumpOperation dump = new DumpOperation(SHOP_WALLET);
        Bundle onlyData = new Bundle();
        onlyData.putString(MWAPIDumpRequestContract.DATA, "{}");
        dump.setExtras(onlyData);
        assertFalse(dump.startOperation(helper));
        assertNull(shadowOf(app).peekNextStartedService());
        dump.addExtras(sessionExtra());
        assertTrue(dump.startOperation(helper));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MWAPIDumpRequestContract.ACTION, started.getAction());
        assertEquals(client.getOperationMeta(dump).getInt("_id"), started.getIntExtra("extra_operation_id", -1));
    }

    /** The token as the SDK reads it from TokenProvider. */
    private String providerToken() {
        android.database.Cursor c = resolver.query(
                Uri.parse("content://com.evritro.walletagent.authorization.tokenprovider/tokens/" + SHOP_KEY),
                null, null, null, null);
        try {
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndex("token"));
        } finally {
            c.close();
        }
    }

    private static Bundle sessionExtra() {
        Bundle b = new Bundle();
        b.putString(MWAPIDumpRequestContract.SESSION, "s");
        return b;
    }

    @Test
    public void receiversTellInstallAndVersions() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true);
        // a device where the agent (this app) is not installed yet
        shadowOf(app.getPackageManager()).removePackage(AGENT);
        final List<String> events = new ArrayList<>();
        final APIServiceInitter initter = new APIServiceInitter(app);
        APIServiceStateListener listener = new APIServiceStateListener() {
            public void onServiceInitFinished() {
            }

            public void onServiceInstallRequired() {
                events.add("installRequired");
            }

            public void noAvailableServiceFound() {
                events.add("none");
            }

            public void onServiceInitFailed() {
            }

            public void onServiceInstalled() {
                events.add("installed");
            }

            public void onServiceInstallStarted() {
            }
        };
        initter.setListener(listener);
        final boolean[] inited = new boolean[1];
        Thread first = new Thread(() -> inited[0] = initter.initService());
        first.start();
        first.join();
        assertFalse(inited[0]);
        assertEquals("[installRequired]", events.toString());

        ServiceInstallationReceiver receiver = new ServiceInstallationReceiver(app, AGENT, initter);
        receiver.register();
        installApp("com.example.other", 10300);
        app.sendBroadcast(packageAdded("com.example.other", 10300));
        installApp(AGENT, 10301);
        app.sendBroadcast(packageAdded(AGENT, 10301));
        assertTrue(await(() -> events.size() > 1, TIMEOUT_MS));
        assertEquals("[installRequired, installed]", events.toString());
        receiver.unRegister();
        Thread second = new Thread(() -> inited[0] = initter.initService());
        second.start();
        second.join();
        assertTrue(inited[0]);
        assertEquals(AGENT, initter.getServicePackage());
        // removed again: the next start finds its stored package gone and is not inited
        shadowOf(app.getPackageManager()).removePackage(AGENT);
        final APIServiceInitter restarted = new APIServiceInitter(app);
        restarted.setListener(listener);
        Thread third = new Thread(() -> inited[0] = restarted.initService());
        third.start();
        third.join();
        assertFalse(inited[0]);
        assertFalse(restarted.isInited());

        // the version rule: only a finished-with-failure answer carrying a version is compared
        final List<String> verdicts = new ArrayList<>();
        SdkVersionBroadcastReceiver versions = new SdkVersionBroadcastReceiver() {
            protected void handleCorrectComponents(Intent intent) {
                verdicts.add("correct");
            }

            protected void handleOldAgent(Intent intent) {
                verdicts.add("oldAgent");
            }

            protected void handleOldClient(Intent intent) {
                verdicts.add("oldClient");
            }
        };
        long mine = SdkVersion.getVersion();
        versions.onReceive(app, answer(0, Long.toString(mine - 1)));
        versions.onReceive(app, answer(0, Long.toString(mine + 1)));
        versions.onReceive(app, answer(0, Long.toString(mine)));
        versions.onReceive(app, answer(2, Long.toString(mine - 1)));
        versions.onReceive(app, answer(0, "v11"));
        assertEquals("[oldAgent, oldClient, correct, correct, correct]", verdicts.toString());
    }

    private static Intent packageAdded(String packageName, int uid) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        intent.putExtra(Intent.EXTRA_UID, uid);
        return intent;
    }

    private static Intent answer(int state, String version) {
        Intent intent = new Intent(NEWER_ACTION);
        intent.putExtra("extra_operation_state", state);
        Bundle params = new Bundle();
        params.putString(SdkVersion.EXTRA_SDK_VERSION, version);
        intent.putExtra("extra_operation_params", params);
        return intent;
    }

    /** A newer SDK's contract on the wallet, for an action this agent doesn't know. */
    private static class NewerContract implements MWAPIOperationContract {
        public Set<String> getExpectedExtras() {
            return new HashSet<>();
        }

        public String getAction() {
            return NEWER_ACTION;
        }

        public int getExpectedState() {
            return ExpectedWalletState.ALL_STATE.getState();
        }

        public int getEntityType() {
            return EntityType.WALLET.getValue();
        }
    }
}
