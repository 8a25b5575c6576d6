/*
 * Adds a nullable text timestamp column to last_connection and then to last_connection_cache. The
 * value is declared TEXT, not DATETIME, and existing history rows start with NULL.
 */
package com.server.auditor.ssh.client.database.patches.tables

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.server.auditor.ssh.client.database.patches.AbsPatch

class AddTimestampToHistoryPatch : AbsPatch() {

    override fun apply(db: SQLiteDatabase, context: Context) {
        db.execSQL(
            "ALTER TABLE last_connection " +
                    "ADD COLUMN timestamp TEXT DEFAULT NULL"
        )
        db.execSQL(
            "ALTER TABLE last_connection_cache " +
                    "ADD COLUMN timestamp TEXT DEFAULT NULL"
        )
    }
}
