/*
 * The app's SQLite database. A new database gets the first schema and then every patch; an older
 * one gets the patches it has not had yet. The patches run in one fixed order, each once: the
 * database version counts how many have been applied.
 */
package com.server.auditor.ssh.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.patches.AbsPatch;
import com.server.auditor.ssh.client.database.patches.MigrateOfIsSharedPatch;
import com.server.auditor.ssh.client.database.patches.tables.AddBiometricKeyIdIdentityPatch;
import com.server.auditor.ssh.client.database.patches.tables.AddGroupHostCredentialsModeColumnPatch;
import com.server.auditor.ssh.client.database.patches.tables.AddHostRelationToHistoryPatch;
import com.server.auditor.ssh.client.database.patches.tables.AddIsBiometricKeyTablePatch;
import com.server.auditor.ssh.client.database.patches.tables.AddPackagesTablePatch;
import com.server.auditor.ssh.client.database.patches.tables.AddSharingModeFieldPatch;
import com.server.auditor.ssh.client.database.patches.tables.AddSharingModeToHostFieldPatch;
import com.server.auditor.ssh.client.database.patches.tables.AddSshIdModeColumnPatch;
import com.server.auditor.ssh.client.database.patches.tables.AddTimestampToHistoryPatch;
import com.server.auditor.ssh.client.database.patches.tables.CreateMultiKeyTable;
import com.server.auditor.ssh.client.database.patches.tables.DropObsoleteHistoryDatesTablePatch;
import com.server.auditor.ssh.client.database.patches.tables.DropObsoleteHistoryTablePatch;
import com.server.auditor.ssh.client.database.patches.tables.FixIncorrectStartupSnippetPatch;

import java.util.Arrays;
import java.util.List;

/**
 * SQLiteOpenHelper calls onCreate when the file has no version yet and onUpgrade when its version
 * is below the one requested, each inside one transaction, so a patch that throws rolls back every
 * patch of that open and leaves the stored version as it was; onDowngrade is not overridden, so a
 * file with a higher version than requested fails to open.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The file name under the app's database directory; the public constructor always opens this
     * file.
     */
    public static final String DATABASE_NAME = "ssh_client.db";

    /** The first schema, before any patch. */
    private static final String[] FIRST_SCHEMA = {
            "CREATE TABLE hosts(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, label TEXT, address TEXT, group_id INTEGER, local_config_id INTEGER, ssh_config_id INTEGER, telnet_config_id INTEGER, os_name TEXT)",
            "CREATE TABLE group_t(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, label TEXT, parent_group_id INTEGER, ssh_config_id INTEGER, telnet_config_id INTEGER)",
            "CREATE TABLE identity(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, label TEXT, username TEXT, password TEXT, ssh_key_id INTEGER, is_visible BOOLEAN)",
            "CREATE TABLE ssh_key(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, label TEXT, private_key TEXT, public_key TEXT, passphrase TEXT, key_type TEXT)",
            "CREATE TABLE certificate(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, ssh_key_id INTEGER, certificate TEXT)",
            "CREATE TABLE proxy(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, type TEXT, host TEXT, port INTEGER, identity_id INTEGER)",
            "CREATE TABLE snippet(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, label TEXT, script TEXT, package_id INTEGER)",
            "CREATE TABLE port_forwarding(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, type TEXT, host_id INTEGER, local_port INTEGER, host TEXT, remote_port INTEGER, bound_address TEXT, label TEXT)",
            "CREATE TABLE tags(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, label TEXT)",
            "CREATE TABLE tag_host(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, tag_id INTEGER, host_id INTEGER)",
            "CREATE TABLE snippet_host(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, snippet_id INTEGER, host_id INTEGER)",
            "CREATE TABLE chain_hosts(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, ssh_config_id INTEGER, chaining_hosts TEXT)",
            "CREATE TABLE known_hosts(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, hostname TEXT, public_key TEXT)",
            "CREATE TABLE ssh_config_identity(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, ssh_config_id INTEGER, identity_id INTEGER)",
            "CREATE TABLE telnet_config_identity(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, telnet_config_id INTEGER, identity_id INTEGER)",
            "CREATE TABLE shared_telnet_config_identity(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, telnet_config_id INTEGER, identity_id INTEGER)",
            "CREATE TABLE shared_ssh_config_identity(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, ssh_config_id INTEGER, identity_id INTEGER)",
            "CREATE TABLE ssh_config(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, port INTEGER, charset TEXT, proxy_id INTEGER, start_up_snippet_id INTEGER)",
            "CREATE TABLE telnet_config(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, port INTEGER, charset TEXT)",
            "CREATE TABLE local_config(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, updated_at DATETIME, is_shared BOOLEAN DEFAULT 0, encrypted_with INTEGER DEFAULT NULL, start_up_snippet_id INTEGER)",
            "CREATE TABLE last_connection(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, label TEXT, host TEXT, port INTEGER, connection_type TEXT, is_shared BOOLEAN DEFAULT 0, session_log_id INTEGER, log_file_path TEXT, created_at DATETIME)",
            "CREATE TABLE last_connection_cache(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER NOT NULL DEFAULT -1, status INTEGER NOT NULL DEFAULT 1, label TEXT, host TEXT, port INTEGER, connection_type TEXT, is_shared BOOLEAN DEFAULT 0, session_log_id INTEGER, log_file_path TEXT, created_at DATETIME)",
            "CREATE TABLE history(_id INTEGER PRIMARY KEY AUTOINCREMENT, command TEXT, created_at DATETIME)",
            "CREATE TABLE history_dates(_id INTEGER PRIMARY KEY AUTOINCREMENT, date DATETIME)",
            "CREATE TABLE session_log(_id INTEGER PRIMARY KEY AUTOINCREMENT, file_path TEXT, created_at DATETIME)",
            "CREATE TABLE host_interaction(host_id INTEGER PRIMARY KEY, interacted_at TEXT)",
            "CREATE TABLE vault_logs_settings(vault_id INTEGER PRIMARY KEY, is_log_enabled BOOLEAN NOT NULL)",
            "CREATE TABLE table_update_state(table_name TEXT PRIMARY KEY, update_failed BOOLEAN NOT NULL DEFAULT 0)"
    };

    /** The tables the package and multi-key patches create lack encrypted_with, which the shared-rows patch needs. */
    private static final AbsPatch ADD_ENCRYPTED_WITH = new AbsPatch() {
        // It must stay after AddPackagesTablePatch (index 4) and CreateMultiKeyTable (index 11),
        // because it alters both of their tables, and before MigrateOfIsSharedPatch; it sits at
        // index 13.
        @Override
        public void apply(SQLiteDatabase db, Context context) {
            // SQLite's ADD COLUMN fails when the column already exists, so this depends on running
            // once per database, which the version count provides; existing rows get NULL.
            db.execSQL("ALTER TABLE package ADD COLUMN encrypted_with INTEGER DEFAULT NULL");
            db.execSQL("ALTER TABLE multi_key ADD COLUMN encrypted_with INTEGER DEFAULT NULL");
        }
    };

    /** Snippets keep their script's structure, which names its variables. */
    private static final AbsPatch ADD_SCRIPT_STRUCTURE = new AbsPatch() {
        @Override
        public void apply(SQLiteDatabase db, Context context) {
            // Existing snippets get NULL here, so code reading snippets must accept one with no
            // stored structure.
            db.execSQL("ALTER TABLE snippet ADD COLUMN script_structure TEXT DEFAULT NULL");
        }
    };

    /** The upgrade path in order; version N has had the first N - 1 of them. */
    static final List<AbsPatch> PATCHES = Arrays.asList(
            new DropObsoleteHistoryTablePatch(),
            new DropObsoleteHistoryDatesTablePatch(),
            new AddTimestampToHistoryPatch(),
            new AddHostRelationToHistoryPatch(),
            new AddPackagesTablePatch(),
            new FixIncorrectStartupSnippetPatch(),
            new AddSharingModeFieldPatch(),
            new AddSharingModeToHostFieldPatch(),
            new AddIsBiometricKeyTablePatch(),
            new AddBiometricKeyIdIdentityPatch(),
            new AddSshIdModeColumnPatch(),
            new CreateMultiKeyTable(),
            new AddGroupHostCredentialsModeColumnPatch(),
            ADD_ENCRYPTED_WITH,
            new MigrateOfIsSharedPatch(),
            ADD_SCRIPT_STRUCTURE
    );

    /**
     * The version of a database holding only FIRST_SCHEMA; onCreate starts its upgrade from here.
     */
    public static final int FIRST_VERSION = 1;
    /**
     * One plus 16 patches gives 17. Adding a patch at the end raises this by one, and existing
     * databases then run just that patch; inserting or reordering earlier entries shifts the
     * indices, so a stored version would map to different patches.
     */
    public static final int VERSION = FIRST_VERSION + PATCHES.size();

    /**
     * Passed to every patch's apply along with the database.
     */
    private final Context context;
    /**
     * The target this helper was opened with, which onCreate upgrades to: a helper opened at 5
     * builds the first schema plus only the first four patches.
     */
    private final int version;

    /**
     * Opens the app's database at the full VERSION, so every patch is applied.
     */
    public DatabaseHelper(Context context) {
        this(context, DATABASE_NAME, VERSION);
    }

    /**
     * Package-visible, so a helper can open another file or stop short of the latest version; the
     * version must lie between FIRST_VERSION and VERSION, or the lookup in onUpgrade runs past the
     * end of PATCHES.
     */
    DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
        this.version = version;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The statements run in array order; none declares a foreign key, so no table depends on
        // another existing first.
        for (String statement : FIRST_SCHEMA) {
            db.execSQL(statement);
        }
        // A new database replays every patch from FIRST_VERSION, so a fresh install ends with the
        // same schema as an upgraded one; at 17 this applies indices 0 to 15.
        onUpgrade(db, FIRST_VERSION, version);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The loop's version shadows the field. Example: oldVersion 12 and newVersion 17 run
        // indices 11 to 15, CreateMultiKeyTable through ADD_SCRIPT_STRUCTURE, five patches in list
        // order.
        for (int version = oldVersion; version < newVersion; version++) {
            // oldVersion is never below FIRST_VERSION here, since a file with no version goes to
            // onCreate, which passes FIRST_VERSION; each patch's index is the version it upgrades
            // from, minus one.
            PATCHES.get(version - FIRST_VERSION).apply(db, context);
        }
    }
}
