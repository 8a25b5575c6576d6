/*
 * Adds a nullable text ssh_id_mode column to identity, leaving NULL in every existing row; there
 * is no existence check, so reapplying throws.
 */
package com.server.auditor.ssh.client.database.patches.tables

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.server.auditor.ssh.client.database.patches.AbsPatch

class AddSshIdModeColumnPatch : AbsPatch() {

    override fun apply(db: SQLiteDatabase, context: Context) {
        db.execSQL(
            "ALTER TABLE identity " +
                    "ADD COLUMN ssh_id_mode TEXT DEFAULT NULL"
        )
    }
}
