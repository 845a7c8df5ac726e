/*
 * Lists, in a fixed order, the steps of a database upgrade, each pairing a batch of SQLite
 * statements with a data migrator, and returns a step by its position. The first batch creates the
 * base tables for clients, their entities and operations, service and wallet state, users,
 * products, notifications, locks and process tracking. Later batches add columns, an entity
 * hierarchy table, delete triggers and views, and drop tables. Steps with no schema change carry
 * an empty array so that their migrator still has its own position.
 */
package com.ixnebex.mobilewallet.content;

import com.ixnebex.mobilewallet.content.migration.WalletDataMigrator_3_0_2_0;
import com.ixnebex.mobilewallet.content.migration.WalletDataMigrator_3_0_6_2;
import com.ixnebex.mobilewallet.content.migration.WalletDataMigrator_3_0_9_X;
import com.ixnebex.mobilewallet.content.migration.WalletDataMigrator_3_5_0;

/**
 * The 3.0.2 triggers run before a client_entity row is deleted. One deletes the entities listed as
 * its children in client_entity_dependence; the other deletes wallet_data rows whose entity_id
 * equals the deleted row's _id. The views use inner joins, so entity_main_dependance_and_product
 * shows only entities that have both a parent link and a product. full_operation_data shows each
 * operation with the text entity_id of its entity. Both view statements use IF NOT EXISTS, so the
 * 3.5.0 batch changes nothing once the 3.0.9 batch has created full_operation_data.
 */
public class DataBaseUpgradeQueues {

    // V3.0.x
    private final static String[] VERSION_3_0_SQL_QUEUES = {
         // --- client
            "CREATE TABLE client (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, client_id TEXT, UNIQUE (client_id));",
            "CREATE TABLE client_entity (_id INTEGER PRIMARY KEY AUTOINCREMENT, client_id INTEGER, entity_type INTEGER, entity_id TEXT, FOREIGN KEY(client_id) REFERENCES client(_id) ON DELETE CASCADE);",
            "CREATE TABLE client_entity_operation (_id INTEGER PRIMARY KEY AUTOINCREMENT, entity_id INTEGER, operation_uid TEXT, operation_action TEXT, fail_new_operations_list TEXT, fail_remove_operations_list TEXT, success_new_operations_list TEXT, success_remove_operations_list TEXT, FOREIGN KEY(entity_id) REFERENCES client_entity(_id) ON DELETE CASCADE);",

        // --- service
            "CREATE TABLE service_state (_id INTEGER PRIMARY KEY, active INTEGER, blocked INTEGER, apdu_port INTEGER, apdu_host TEXT, need_se_connection INTEGER, socket_events INTEGER, timeout_interval TEXT, timeout_mode LONG, wallet_passwd TEXT, wallet_token TEXT, applet_id TEXT, wallet_temp_token TEXT, wallets_alias TEXT, cplc TEXT, secure_element_alias TEXT);",
            "CREATE TABLE temporary_application_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT, UNIQUE(key));",
            "CREATE TABLE wallet_meta (_id INTEGER PRIMARY KEY, key INTEGER, value TEXT, client_id TEXT, sync_state INTEGER, UNIQUE(key,client_id));",
            "CREATE TABLE wallet_state (_id INTEGER PRIMARY KEY, default_card_state INTEGER, default_mifare_state INTEGER, default_card TEXT, default_mifare TEXT, active_card TEXT, active_mifare TEXT);",

        // --- test
            "CREATE TABLE test_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, expected_result TEXT, filter TEXT, expected_state TEXT, expected_meta TEXT, validator INTEGER, expected_fail_state TEXT, action TEXT);",

        // --- mock
            "CREATE TABLE mock (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyset TEXT,cplc TEXT);",

        // ---- lock_state
            "CREATE TABLE lock_state (_id INTEGER PRIMARY KEY AUTOINCREMENT, time LONG,type INTEGER, client_id INTEGER, FOREIGN KEY(client_id) REFERENCES client(_id) ON DELETE CASCADE);",

        // ---- notification
            "CREATE TABLE notification (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, error_code INTEGER, product_id INTEGER, severity INTEGER, data TEXT, client_id INTEGER, FOREIGN KEY(client_id) REFERENCES client(_id) ON DELETE CASCADE);",

        // ---- tables for simple user
            "CREATE TABLE user_data (_id INTEGER PRIMARY KEY, first_name TEXT, middle_name TEXT, second_name TEXT, email TEXT, sim_id TEXT, passwd TEXT, meta_info TEXT, gender TEXT, msisdn LONG, birthday TEXT, entity_id INTEGER, FOREIGN KEY(entity_id) REFERENCES client_entity(_id) ON DELETE CASCADE);",
            "CREATE TABLE wallet_data (_id INTEGER PRIMARY KEY, wallet_id TEXT, wallet_passwd TEXT, entity_id TEXT, event_host TEXT, event_port INTEGER, wallet_state INTEGER);",
            "CREATE TABLE client_state (_id INTEGER PRIMARY KEY, active INTEGER, blocked_state INTEGER, blocked_until LONG, activationDate LONG, sp_identification_available TEXT, sp_identification_ready TEXT, entity_id INTEGER, msisdn_validation_status TEXT, email_validation_status TEXT, wallet_email TEXT, sms_code TEXT, sms_check_code TEXT, FOREIGN KEY(entity_id) REFERENCES client_entity(_id) ON DELETE CASCADE);",
            "CREATE TABLE product (_id INTEGER PRIMARY KEY AUTOINCREMENT, slot_id INTEGER,service_id INTEGER,serviceIssueRequestId TEXT, service_reference TEXT, complex_id TEXT, service_specified_id TEXT, meta_info TEXT, expiration_date LONG,selection_count INTEGER,state INTEGER,show_tutorial INTEGER,last_state INTEGER,show_p2p_tutorial INTEGER,type INTEGER, entity_id INTEGER, FOREIGN KEY(entity_id) REFERENCES client_entity(_id) ON DELETE CASCADE);",

        // --- PROCESSES
            "CREATE TABLE process (_id INTEGER PRIMARY KEY AUTOINCREMENT, last_code INTEGER, last_type INTEGER, result_id INTEGER, failed INTEGER, foreground INTEGER, not_valuable INTEGER, operation_id INTEGER, state INTEGER, session TEXT, UNIQUE (session), FOREIGN KEY(operation_id) REFERENCES client_entity_operation(_id) ON DELETE CASCADE);",
            "CREATE TABLE process_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, session TEXT, key TEXT, value TEXT, operation_id INTEGER, UNIQUE(session,key), FOREIGN KEY(operation_id) REFERENCES client_entity_operation(_id) ON DELETE CASCADE);",
            "CREATE TABLE timeout (_id INTEGER PRIMARY KEY AUTOINCREMENT, start_time LONG,session_id TEXT,response_code INTEGER,response_type INTEGER,type INTEGER, operation_id INTEGER, FOREIGN KEY(operation_id) REFERENCES client_entity_operation(_id) ON DELETE CASCADE);"
    };

    // V3.0.2.0
    private final static String[] VERSION_3_0_2_SQL_QUEUES = {
         // --- hierarchy
            "CREATE TABLE client_entity_dependence (_id INTEGER PRIMARY KEY AUTOINCREMENT, client_id INTEGER, main_entity_id INTEGER, child_entity_id INTEGER, child_entity_string_id TEXT, UNIQUE(child_entity_id), FOREIGN KEY(client_id) REFERENCES client(_id) ON DELETE CASCADE, FOREIGN KEY(main_entity_id) REFERENCES client_entity(_id) ON DELETE CASCADE, FOREIGN KEY(child_entity_id) REFERENCES client_entity(_id) ON DELETE CASCADE);",

            // --- wallet_data, client_state
            "ALTER TABLE wallet_data ADD entity_id INTEGER",
            "ALTER TABLE wallet_data ADD event_host TEXT",
            "ALTER TABLE wallet_data ADD event_port INTEGER",
            "ALTER TABLE client_state ADD sms_check_code TEXT",
            "ALTER TABLE client_state ADD sms_code TEXT",

            // --- service_state
            "ALTER TABLE service_state ADD apdu_host TEXT",
            "ALTER TABLE service_state ADD apdu_port INTEGER",
            "ALTER TABLE service_state ADD applet_id TEXT",
            "ALTER TABLE service_state ADD wallets_alias TEXT",
            "ALTER TABLE service_state ADD wallet_passwd TEXT",
            "ALTER TABLE service_state ADD wallet_temp_token TEXT",
            "ALTER TABLE service_state ADD wallet_token TEXT",

            // --- triggers
            "CREATE TRIGGER DELETE_DEPENDENT_ENTITIES BEFORE DELETE ON client_entity FOR EACH ROW BEGIN DELETE FROM client_entity WHERE _id in (select child_entity_id from client_entity_dependence where main_entity_id = old._id); END;",
            "CREATE TRIGGER DELETE_FOR_WALLET_DATA BEFORE DELETE ON client_entity FOR EACH ROW BEGIN DELETE FROM wallet_data WHERE entity_id = old._id; END;"
    };

    // V3.0.8.0
    private final static String[] VERSION_3_0_8_SQL_QUEUES = {
            "CREATE VIEW IF NOT EXISTS entity_main_dependance_and_product AS SELECT e._id, e.client_id, e.entity_type, e.entity_id, ed.main_entity_id, p._id as product_id, p.state, p.service_reference, p.meta_info from client_entity e inner join client_entity_dependence ed on e._id = ed.child_entity_id inner join product p on p.entity_id = e._id;"
    };

    // V3.0.9.0
    private final static String[] VERSION_3_0_9_SQL_QUEUES = {
        // --- service_state
            "ALTER TABLE service_state ADD cplc TEXT",
            "ALTER TABLE service_state ADD secure_element_alias TEXT",

            "CREATE VIEW IF NOT EXISTS full_operation_data AS " +
                    " SELECT client_entity.entity_id AS string_entity_id, client_entity_operation.* " +
                    " FROM client_entity_operation INNER JOIN client_entity ON client_entity_operation.entity_id = client_entity._id;"
    };

    // V3.5.0
    private final static String[] VERSION_3_5_0_SQL_QUEUES = {
            "CREATE VIEW IF NOT EXISTS full_operation_data AS " +
                    " SELECT client_entity.entity_id AS string_entity_id, client_entity_operation.* " +
                    " FROM client_entity_operation INNER JOIN client_entity ON client_entity_operation.entity_id = client_entity._id;"
    };

    // V1.7.X
    private final static String[] VERSION_1_7_X_SQL_QUEUES = {
            // --- service_state
            "ALTER TABLE service_state ADD gcm_client_uid TEXT",
            "ALTER TABLE service_state ADD gcm_token TEXT",
            "ALTER TABLE service_state ADD gcm_update_state INTEGER",
            "ALTER TABLE wallet_data ADD mobile_check INTEGER",
            "DROP TABLE IF EXISTS city",
            "DROP TABLE IF EXISTS offer_base",
            "DROP TABLE IF EXISTS offer_section",
            "DROP TABLE IF EXISTS offer",
    };

    /**
     * Position in this array is the step number. The 12 entries run from index 0, which creates
     * the base schema, to index 11, which adds the gcm and mobile_check columns and drops the city
     * and offer tables. Indexes 1 and 3 to 6 have no SQL and the plain WalletDataMigrator; index 7
     * has no SQL but its own migrator. Indexes 2, 9 and 10 pair their SQL with dedicated
     * migrators. Inserting an entry in the middle shifts the index of every later step.
     */
    private final static DataBaseUpgrader[] UPGRADE_QUEUES = {
            new DataBaseUpgrader(VERSION_3_0_SQL_QUEUES, new WalletDataMigrator()),
            new DataBaseUpgrader(new String[] {}, new WalletDataMigrator()),
            new DataBaseUpgrader(VERSION_3_0_2_SQL_QUEUES, new WalletDataMigrator_3_0_2_0()),
            new DataBaseUpgrader(new String[] {}, new WalletDataMigrator()),
            new DataBaseUpgrader(new String[] {}, new WalletDataMigrator()),
            new DataBaseUpgrader(new String[] {}, new WalletDataMigrator()),
            new DataBaseUpgrader(new String[] {}, new WalletDataMigrator()),
            new DataBaseUpgrader(new String[] {}, new WalletDataMigrator_3_0_6_2()),
            new DataBaseUpgrader(VERSION_3_0_8_SQL_QUEUES, new WalletDataMigrator()),
            new DataBaseUpgrader(VERSION_3_0_9_SQL_QUEUES, new WalletDataMigrator_3_0_9_X()),
            new DataBaseUpgrader(VERSION_3_5_0_SQL_QUEUES, new WalletDataMigrator_3_5_0()),
            new DataBaseUpgrader(VERSION_1_7_X_SQL_QUEUES, new WalletDataMigrator()),
    };

    /**
     * Returns the step at the given index with no mapping or offset applied. Valid values are 0
     * through getQueuesLength() - 1 (0 to 11 here), and any other value throws
     * ArrayIndexOutOfBoundsException. It reads only the static array, so every instance returns
     * the same step objects, whose SQL arrays are the shared static arrays themselves.
     */
    public DataBaseUpgrader getUpgradeQueueByVersion(int version) {
        return UPGRADE_QUEUES[version];
    }

    /**
     * Returns 12, the entry count of UPGRADE_QUEUES, which is one past the last index
     * getUpgradeQueueByVersion accepts; being static, it needs no instance.
     */
    public final static int getQueuesLength() {
        return UPGRADE_QUEUES.length;
    }
}
