/*
 * Adds a nullable integer host_local_id column to last_connection and then to
 * last_connection_cache, giving both tables the same new column; existing rows in each start with
 * NULL.
 */
package com.server.auditor.ssh.client.database.patches.tables

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.server.auditor.ssh.client.database.patches.AbsPatch

class AddHostRelationToHistoryPatch : AbsPatch() {

    override fun apply(db: SQLiteDatabase, context: Context) {
        db.execSQL(
            "ALTER TABLE last_connection " +
                    "ADD COLUMN host_local_id INTEGER DEFAULT NULL"
        )
        db.execSQL(
            "ALTER TABLE last_connection_cache " +
                    "ADD COLUMN host_local_id INTEGER DEFAULT NULL"
        )
    }
}
