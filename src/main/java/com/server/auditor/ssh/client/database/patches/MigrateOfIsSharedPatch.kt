/*
 * Stamps encrypted_with = -2048 on every row that has is_shared = 1 and no encrypted_with value,
 * across a fixed list of tables. apply just delegates to markEntitiesToReSync, which runs one
 * UPDATE per table in array order. Rows that already carry an encrypted_with value are never
 * touched, so a second run matches no rows.
 */
package com.server.auditor.ssh.client.database.patches

import android.content.Context
import android.database.sqlite.SQLiteDatabase

class MigrateOfIsSharedPatch : AbsPatch() {

    companion object {
        /**
         * Each name is spliced straight into the SQL, so every listed table must already have both
         * is_shared and encrypted_with columns, or execSQL throws and later tables are skipped.
         */
        private val tableNamesArray = arrayOf(
            "group_t",
            "hosts",
            "ssh_config",
            "telnet_config",
            "multi_key",
            "ssh_key",
            "certificate",
            "identity",
            "proxy",
            "package",
            "snippet",
            "port_forwarding",
            "chain_hosts",
            "known_hosts",
            "snippet_host",
            "tag_host",
            "tags",
            "shared_telnet_config_identity",
            "shared_ssh_config_identity"
        )
    }

    override fun apply(db: SQLiteDatabase, context: Context) {
        markEntitiesToReSync(db)
    }

    private fun markEntitiesToReSync(database: SQLiteDatabase) {
        tableNamesArray.forEach {
            // trimMargin drops the blank first and last lines the literal builds; the UPDATE line
            // keeps its indentation, which SQLite ignores.
            database.execSQL(
                ("${"\n"}" +
                        "                UPDATE $it SET encrypted_with = -2048 " +
                        "WHERE is_shared = 1 AND encrypted_with IS NULL" +
                        "${"\n                "}").trimMargin()
            )
        }
    }
}
