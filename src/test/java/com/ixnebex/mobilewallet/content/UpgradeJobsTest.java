/*
 * Writes a database file at an older schema version by hand, stamps its user_version and closes
 * it. Robolectric then creates the provider, whose open upgrades the file. The results are read
 * back through provider URIs, with rows, and through a read-only raw handle, with columns, for
 * schema facts. The wallet test builds its version-2 schema by replaying the first two
 * DataBaseUpgradeQueues entries. The CBP test writes its version-5 tables directly.
 */
package com.ixnebex.mobilewallet.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ixnebex.cbpwallet.content.CBPKeysetsColumns;
import com.ixnebex.cbpwallet.content.CBPProfileColumns;
import com.ixnebex.cbpwallet.content.CBPSecureSessionColumns;
import com.ixnebex.cbpwallet.content.CBPTransactionsColumns;
import com.ixnebex.cbpwallet.content.CBPWalletContentProvider;
import com.ixnebex.cbpwallet.content.CBPWalletMetaColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Upgrades: a wallet database and a CBP database made at an older version are opened by their
 * providers and moved to the current version by the upgrade steps and their migrators.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest {

    /**
     * The Robolectric application; its content resolver and database path serve every helper and
     * test below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns every row of a provider URI, ordered by _id, so index 0 is the row with the lowest
     * id. Each row maps column name to string value. An empty args list becomes a null
     * selection-args array.
     */
    private List<Map<String, String>> rows(Uri uri, String selection, String... args) {
        List<Map<String, String>> result = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(uri, null, selection, args.length == 0 ? null : args, "_id")) {
            while (c.moveToNext()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Blob cells become the marker "blob", so a test can check that a column
                    // stayed binary without comparing bytes.
                    row.put(c.getColumnName(i), c.getType(i) == Cursor.FIELD_TYPE_BLOB ? "blob" : c.getString(i));
                }
                result.add(row);
            }
        }
        return result;
    }

    private static Uri wallet(String table) {
        return Uri.parse("content://" + WalletContentProvider.AUTHORITY + "/" + table);
    }

    /** A new database file at this path (the one the provider opened at start is dropped first). */
    private SQLiteDatabase freshDatabase(String name) {
        // Without the delete, openOrCreateDatabase would reopen the existing file with its current
        // schema and version, and the old-schema setup below would run into tables that already
        // exist.
        app.deleteDatabase(name);
        // Opened with no helper, so no version check or upgrade runs here. The caller sets the
        // version itself.
        return SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name), null);
    }

    private List<String> columns(SQLiteDatabase db, String table) {
        // LIMIT 0 returns no rows but the cursor still reports the column names, so this lists a
        // table's columns. The table name is pasted into the SQL as given.
        try (Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
            return Arrays.asList(c.getColumnNames());
        }
    }

    @Test
    public void walletDatabaseFromVersion2IsUpgradedWithItsDataMigrated() {
        // version 2: the schema of the first two upgrade steps (3.0), with the data of that time
        SQLiteDatabase db = freshDatabase(WalletContentProvider.DATABASE_NAME);
        // Replaying queues 0 and 1 in order gives the schema that matches the version stamped
        // below.
        DataBaseUpgradeQueues queues = new DataBaseUpgradeQueues();
        for (int version = 0; version < 2; version++) {
            for (String sql : queues.getUpgradeQueueByVersion(version).getSqlQueues()) {
                db.execSQL(sql);
            }
        }
        // An extra table that the upgrade should remove; the sqlite_master check at the end looks
        // for it.
        db.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("INSERT INTO client (_id, package_name, client_id) VALUES (1, ?, ?)",
                new Object[] {"com.example.caller", "old-client"});
        // Five entities under client 1. Ids 1, 4 and 5 have entity_type 0 and 5 is the highest of
        // them, which is the one the assertions expect to receive the credentials and the cards.
        String entity = "INSERT INTO client_entity (_id, client_id, entity_type, entity_id) VALUES (?, 1, ?, ?)";
        db.execSQL(entity, new Object[] {1, 0, "old-wallet"});
        db.execSQL(entity, new Object[] {2, 1, "card-1"});
        db.execSQL(entity, new Object[] {3, 1, "card-2"});
        db.execSQL(entity, new Object[] {4, 0, "spare-wallet"});
        db.execSQL(entity, new Object[] {5, 0, "main-wallet"});
        // An operation tied to entity 5; the full_operation_data view later reports it as string
        // id main-wallet.
        db.execSQL("INSERT INTO client_entity_operation (_id, entity_id, operation_uid, operation_action) VALUES (1, 5, ?, ?)",
                new Object[] {"uid-1", "com.evritro.mobilewallet.DUMP_REQUEST"});
        // Products 1 and 2 hang off entities 2 and 3, with service ids 5 and 7 and state 4 for
        // both.
        String product = "INSERT INTO product (_id, service_id, service_reference, meta_info, state, entity_id) VALUES (?, ?, ?, ?, 4, ?)";
        db.execSQL(product, new Object[] {1, 5, "ref-1", "{\"balance\":\"10\"}", 2});
        db.execSQL(product, new Object[] {2, 7, "ref-2", "{\"balance\":\"20\"}", 3});
        // Entity 4 is inactive with no ready list, and entity 5 is active with the list "[5]".
        // Entity 1 gets no state row, which is the gap a later step fills.
        String state = "INSERT INTO client_state (entity_id, active, sp_identification_ready) VALUES (?, ?, ?)";
        db.execSQL(state, new Object[] {4, 0, null});
        db.execSQL(state, new Object[] {5, 1, "[5]"});
        // wallet_data gets no entity_id, so these credentials are unlinked until the upgrade
        // assigns them.
        db.execSQL("INSERT INTO wallet_data (_id, wallet_id, wallet_passwd, wallet_state) VALUES (1, ?, ?, 2)",
                new Object[] {"W-OLD", "old-password"});
        db.execSQL("INSERT INTO service_state (_id, active, wallet_token, wallets_alias) VALUES (1, 1, ?, ?)",
                new Object[] {"old-token", "old-alias"});
        // The provider reads this user_version to decide which upgrade steps to run. Closing
        // releases the file before the provider opens it.
        db.setVersion(2);
        db.close();

        // Creating the provider opens the database and upgrades it. Every rows call below goes
        // through this provider's URIs.
        Robolectric.buildContentProvider(WalletContentProvider.class).create(WalletContentProvider.AUTHORITY);

        // 3.0.2: the unlinked credentials go to the newest wallet entity, which becomes the products' parent
        assertEquals("5", rows(wallet("wallet_data"), null).get(0).get("entity_id"));
        // One dependence row for each card entity, both pointing to parent 5 under client 1. Since
        // rows sorts by _id, the first row is card-1.
        List<Map<String, String>> children = rows(wallet("client_entity_dependence"), null);
        assertEquals(2, children.size());
        for (Map<String, String> child : children) {
            assertEquals("5", child.get("main_entity_id"));
            assertEquals("1", child.get("client_id"));
        }
        assertEquals("card-1", children.get(0).get("child_entity_string_id"));
        // 3.0.2 copied the password into the service state, 3.0.6.2 voided its token
        Map<String, String> service = rows(wallet("service_state"), null).get(0);
        // The password is copied from wallet_data into service_state, and both the token and the
        // alias become "invalid".
        assertEquals("old-password", service.get("wallet_passwd"));
        assertEquals("invalid", service.get("wallet_token"));
        assertEquals("invalid", service.get("wallets_alias"));
        // 3.0.9: products of the active wallet named in its ready list are marked; the others are not
        assertTrue(rows(wallet("product"), "service_id=5").get(0).get("meta_info").contains("\"extendedIdentification\":\"true\""));
        // The marker is added to meta_info without dropping the balance key already there.
        assertTrue(rows(wallet("product"), "service_id=5").get(0).get("meta_info").contains("\"balance\":\"10\""));
        // Service id 7 is not in entity 5's ready list, so its meta_info stays exactly as
        // inserted.
        assertEquals("{\"balance\":\"20\"}", rows(wallet("product"), "service_id=7").get(0).get("meta_info"));
        // 3.5.0: the wallet entity without a client state gets one
        assertEquals(1, rows(wallet("client_state"), "entity_id=1").size());
        // Three state rows in all: the two inserted and the one created for entity 1.
        assertEquals(3, rows(wallet("client_state"), null).size());
        // the rows made before are kept, and reachable through the view of 3.0.9
        assertEquals("main-wallet", rows(wallet("full_operation_data"), null).get(0).get("string_entity_id"));
        // All five entities survive the upgrade.
        assertEquals(5, rows(wallet("client_entity"), null).size());

        // A raw read-only handle, because the version, the column lists and sqlite_master are not
        // visible through the provider URIs.
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(app.getDatabasePath(WalletContentProvider.DATABASE_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try {
            assertEquals(WalletContentProvider.DATABASE_VERSION, upgraded.getVersion());
            // 1.7.x: push token columns, the mobile check flag, old tables gone
            assertTrue(columns(upgraded, "service_state").containsAll(Arrays.asList("gcm_token", "gcm_update_state", "cplc")));
            assertTrue(columns(upgraded, "wallet_data").contains("mobile_check"));
            // No row for the name city in sqlite_master means the table was dropped.
            try (Cursor city = upgraded.rawQuery("SELECT name FROM sqlite_master WHERE name=?", new String[] {"city"})) {
                assertFalse(city.moveToFirst());
            }
        } finally {
            // Closed in finally so the handle is released even when an assertion fails.
            upgraded.close();
        }
    }

    @Test
    public void cbpDatabaseFromVersion5IsUpgradedAndItsUnsafeDataDropped() {
        // version 5: profiles and keys still unencrypted, the secure session without HSM mode, no transactions
        SQLiteDatabase db = freshDatabase(CBPWalletContentProvider.DB_NAME);
        // The version-5 shape: card profile and keyset held as plain TEXT, each row keyed by
        // service_reference.
        db.execSQL("CREATE TABLE USER_PROFILE (_id INTEGER PRIMARY KEY AUTOINCREMENT, service_reference TEXT,"
                + " card_profile TEXT, update_state INTEGER, UNIQUE(service_reference));");
        db.execSQL("CREATE TABLE KEYS_STORAGE (_id INTEGER PRIMARY KEY AUTOINCREMENT, service_reference TEXT,"
                + " creation_time LONG, keyset TEXT);");
        // The meta and secure session tables are created from the column classes' CREATE_TABLE
        // strings.
        db.execSQL(CBPWalletMetaColumns.CREATE_TABLE);
        db.execSQL(CBPSecureSessionColumns.CREATE_TABLE);
        db.execSQL("INSERT INTO USER_PROFILE (service_reference, card_profile, update_state) VALUES (?, ?, 0)",
                new Object[] {"ref-1", "{\"plain\":\"profile\"}"});
        db.execSQL("INSERT INTO KEYS_STORAGE (service_reference, creation_time, keyset) VALUES (?, 1, ?)",
                new Object[] {"ref-1", "{\"plain\":\"keys\"}"});
        db.execSQL("INSERT INTO WALLET_META_TABLE (password) VALUES (?)", new Object[] {"wallet-password"});
        // cms_mpa_id is bound as a byte array, so it is stored as a blob and rows reports it as
        // "blob".
        db.execSQL("INSERT INTO SECURE_SESSION_TABLE (entity_id, cms_mpa_id) VALUES (7, ?)", new Object[] {new byte[] {1, 2, 3}});
        // user_version 5 is the starting point for the CBP provider's upgrade when it opens the
        // file.
        db.setVersion(5);
        db.close();

        // Creating the CBP provider opens and upgrades this file before any rows call.
        Robolectric.buildContentProvider(CBPWalletContentProvider.class).create(CBPWalletContentProvider.AUTHORITY);

        // UnsafePaymentDataMigrator drops the unencrypted card profiles and keys
        assertTrue(rows(CBPProfileColumns.CONTENT_URI, null).isEmpty());
        assertTrue(rows(CBPKeysetsColumns.CONTENT_URI, null).isEmpty());
        // the rest is kept, in the new columns' shape
        assertEquals("wallet-password", rows(CBPWalletMetaColumns.CONTENT_URI, null).get(0).get("password"));
        // The session row keeps entity 7 and its binary cms_mpa_id. It now also has the hsm_mode,
        // transport_key and rgk columns, with hsm_mode null because the old row had no value for
        // it.
        Map<String, String> session = rows(CBPSecureSessionColumns.CONTENT_URI, null).get(0);
        assertEquals("7", session.get("entity_id"));
        assertEquals("blob", session.get("cms_mpa_id"));
        assertTrue(session.containsKey("hsm_mode") && session.containsKey("transport_key") && session.containsKey("rgk"));
        assertNull(session.get("hsm_mode"));
        // The transactions table can be queried after the upgrade and holds no rows.
        assertTrue(rows(CBPTransactionsColumns.CONTENT_URI, null).isEmpty());

        File file = app.getDatabasePath(CBPWalletContentProvider.DB_NAME);
        SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // The CBP database ends at version 7, checked here as a literal rather than as a
            // constant.
            assertEquals(7, upgraded.getVersion());
            // The upgrade added the encrypted-data and size columns to both payment tables.
            assertTrue(columns(upgraded, "USER_PROFILE").containsAll(Arrays.asList("encrypted_card_profile", "card_profile_size")));
            assertTrue(columns(upgraded, "KEYS_STORAGE").containsAll(Arrays.asList("encrypted_keyset", "keyset_size")));
        } finally {
            upgraded.close();
        }
    }
}
