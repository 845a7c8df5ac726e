/*
 * Drives the content providers through the resolver and helpers inherited from WalletTestHost. The
 * first test creates rows with those helpers and reads them with ServiceContentInterface. It then
 * checks that writes land in WalletContentProvider, that ContentCache holds its copy until reload,
 * and that CBP session rows go to their own provider. The second test collects each provider's
 * refusals: a null cursor for a bad or missing selection, zero counts and a null URI for writes,
 * an exception for an unknown table, and replacement for a repeated rule key.
 */
package com.ixnebex.mobilewallet.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evritro.wallet.sdk.service.content.MWAPIContentProvider;
import com.ixnebex.cbpwallet.content.CBPSecureSessionColumns;
import com.ixnebex.cbpwallet.content.data.CBPSecureSessionDataType;
import com.ixnebex.mobilewallet.WalletTestHost;
import com.ixnebex.mobilewallet.authorization.provider.content.RulesColumns;
import com.ixnebex.mobilewallet.service.BaseWalletService;
import com.ixnebex.mobilewallet.types.data.ServiceStateType;
import com.ixnebex.mobilewallet.types.data.WalletDataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The providers as their callers use them: the SDK's queries to MWAPIContentProvider make the
 * caller's rows in WalletContentProvider, which ServiceContentInterface reads and writes for the
 * service; ContentCache keeps the service state; the CBP rows go to CBPWalletContentProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentProvidersJobsTest extends WalletTestHost {

    /**
     * Complex id of the product entity; getProductByEntityId hands it back unchanged through
     * getComplexId.
     */
    private static final String PRODUCT = "100$200";

    @Test
    public void callersReadAndWriteTheWalletRows() throws Exception {
        // Built over the test application, so its reads see the rows that the walletEntity and
        // productEntity helpers create.
        ServiceContentInterface content = new ServiceContentInterface(app);

        // the SDK's queries make the caller's client, wallet and product rows
        int wallet = walletEntity();
        // The product is created as a child of the wallet: getParentEntityByChildId on the product
        // returns the wallet's id.
        int product = productEntity(PRODUCT);
        assertEquals(WALLET_ENTITY_ID, content.getClientEntityById(wallet).getEntityId());
        assertEquals(wallet, content.getParentEntityByChildId(product));
        assertEquals(PRODUCT, content.getProductByEntityId(product).getComplexId());
        // The package lookup takes two hops, from entity id to client id and from client id to
        // package name. The caller is the test app itself.
        assertEquals(app.getPackageName(), content.getPackageByClientId(content.getClientIdByEntityId(wallet)));
        // One client row for CLIENT_ID even though two entities were made, so the second entity
        // reuses the client row.
        assertEquals(1, rows("client", "client_id=?", CLIENT_ID).size());

        // the service's writes go through the provider and read back
        WalletDataType walletData = content.getWalletData(wallet);
        walletData.setWalletId("wallet-0007");
        content.updateData(walletData);
        // The raw row shows that updateData reached the provider and did not just change the
        // object. The next line looks the row up the other way, by wallet id.
        assertEquals("wallet-0007", rows("wallet_data", "entity_id=?", Integer.toString(wallet)).get(0).get("wallet_id"));
        assertEquals("wallet-0007", content.getWalletDataByWalletId("wallet-0007").getWalletId());

        // the service state: kept by ContentCache, written through to the provider; a write
        // straight to the provider is seen by the cache after a reload
        ServiceStateType state = BaseWalletService.getServiceState();
        state.setWalletsAlias("alias-1");
        // updateServiceState writes through at once: the provider row holds alias-1 straight after
        // the call.
        BaseWalletService.updateServiceState(state);
        assertEquals("alias-1", rows("service_state", null).get(0).get("wallets_alias"));
        ContentValues alias = new ContentValues();
        alias.put("wallets_alias", "alias-2");
        // This update goes straight to the provider and bypasses ContentCache. With a null
        // selection it changes every service_state row.
        resolver.update(Uri.parse("content://" + WalletContentProvider.AUTHORITY + "/service_state"), alias, null, null);
        // The cache still answers from its own copy. Only reload() re-reads the provider, so the
        // order of these three steps matters.
        assertEquals("alias-1", ContentCache.getInstance().getServiceState().getWalletsAlias());
        ContentCache.getInstance().reload();
        assertEquals("alias-2", ContentCache.getInstance().getServiceState().getWalletsAlias());

        // a notification keeps its severity and data
        ContentValues notification = new ContentValues();
        notification.put("type", 1);
        notification.put("product_id", product);
        notification.put("severity", 2);
        notification.put("data", "low balance");
        resolver.insert(Uri.parse("content://" + WalletContentProvider.AUTHORITY + "/notification"), notification);
        Map<String, String> stored = rows("notification", "product_id=?", Integer.toString(product)).get(0);
        // The rows helper returns every value as a string, so severity 2 comes back as "2".
        assertEquals("2", stored.get("severity"));
        assertEquals("low balance", stored.get("data"));

        // the CBP secure session of the wallet, in the CBP provider
        CBPSecureSessionDataType session = new CBPSecureSessionDataType(wallet);
        session.setCmsMpaId(new byte[] {1, 2, 3, 4});
        // updateData on a CBPSecureSessionDataType stores the row through the CBP provider, and
        // the four bytes read back unchanged.
        content.updateData(session);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, content.getSecureSession(wallet).getCmsMpaId());
        content.removeSecureSessionForWallet(wallet);
        Cursor sessions = resolver.query(CBPSecureSessionColumns.CONTENT_URI, null, "entity_id=?",
                new String[] {Integer.toString(wallet)}, null);
        // After removeSecureSessionForWallet, no session row with the wallet's entity_id is left
        // in the CBP table.
        assertEquals(0, sessions.getCount());
        sessions.close();

        // the product removed by the service is gone for the caller too
        content.removeEntityById(product);
        // removeEntityById deletes the client_entity row whose _id is the product.
        assertEquals(0, rows("client_entity", "_id=?", Integer.toString(product)).size());
        // The same removal seen through the SDK's provider. The selection carries every
        // credential, so an empty cursor rather than null means the query was accepted and the row
        // is gone.
        Cursor products = resolver.query(MWAPIContentProvider.ENTITY_CONTENT_URI, null,
                "api_key=? AND token=? AND client_id=? AND wallet_entity_id=? AND entity_type=?",
                new String[] {API_KEY, token, CLIENT_ID, WALLET_ENTITY_ID, "1"}, null);
        assertEquals(0, products.getCount());
        products.close();
    }

    @Test
    public void providersRefuseWhatTheyDontServe() throws Exception {
        // MWAPIContentProvider: agent info for anyone; the rest only with a valid token; read-only
        Cursor agent = resolver.query(MWAPIContentProvider.AGENT_INFO_CONTENT_URI, null, null, null, null);
        assertTrue(agent.moveToFirst());
        assertEquals(WalletContentProvider.DATABASE_VERSION, agent.getInt(agent.getColumnIndex("version")));
        agent.close();
        // With no selection, or with a token that does not match, the entity query returns null
        // rather than an empty cursor.
        assertNull(resolver.query(MWAPIContentProvider.ENTITY_CONTENT_URI, null, null, null, null));
        assertNull(resolver.query(MWAPIContentProvider.ENTITY_CONTENT_URI, null, "api_key=? AND token=? AND client_id=?",
                new String[] {API_KEY, "not-a-token", CLIENT_ID}, null));
        // A valid api key and token without a client id are accepted but match nothing. The cursor
        // still carries the meta_info column.
        Cursor noClient = resolver.query(MWAPIContentProvider.ENTITY_CONTENT_URI, null, "api_key=? AND token=?",
                new String[] {API_KEY, token}, null);
        assertEquals(0, noClient.getCount());
        assertTrue(noClient.getColumnIndex("meta_info") >= 0);
        noClient.close();
        // A path with an entity id is refused with null, even with full valid credentials.
        assertNull(resolver.query(Uri.parse("content://" + MWAPIContentProvider.AUTHORITY + "/entity/1"), null,
                "api_key=? AND token=? AND client_id=?", new String[] {API_KEY, token, CLIENT_ID}, null));
        // The provider is read-only: insert gives null, and delete and update report 0 rows.
        assertNull(resolver.insert(MWAPIContentProvider.ENTITY_CONTENT_URI, new ContentValues()));
        assertEquals(0, resolver.delete(MWAPIContentProvider.OPERATION_CONTENT_URI, null, null));
        assertEquals(0, resolver.update(MWAPIContentProvider.OPERATION_CONTENT_URI, new ContentValues(), null, null));

        // WalletContentProvider: its tables only
        assertEquals("vnd.android.cursor.dir/vnd.mobilewallet.client",
                resolver.getType(Uri.parse("content://" + WalletContentProvider.AUTHORITY + "/client")));
        // An unknown table reaches the caller as a RuntimeException. fail runs only if the query
        // returns.
        try {
            resolver.query(Uri.parse("content://" + WalletContentProvider.AUTHORITY + "/no_such_table"), null, null, null, null);
            fail("unknown table");
        } catch (RuntimeException expected) {
        }

        // AuthorizationContentProvider: one rule per api key, a second one replaces it
        for (String permissions : new String[] {"A", "B"}) {
            ContentValues rule = new ContentValues();
            rule.put(RulesColumns.API_KEY, "key-1");
            rule.put(RulesColumns.PERMISSIONS, permissions);
            assertNotNull(resolver.insert(RulesColumns.CONTENT_URI, rule));
        }
        Cursor rules = resolver.query(RulesColumns.CONTENT_URI, null, "api_key=?", new String[] {"key-1"}, null);
        assertEquals(1, rules.getCount());
        rules.moveToFirst();
        assertEquals("B", rules.getString(rules.getColumnIndex(RulesColumns.PERMISSIONS)));
        rules.close();
    }
}
