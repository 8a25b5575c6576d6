/*
 * Adds a nullable text sharing_mode column to group_t; existing groups get NULL, and a second run
 * fails because the column then already exists.
 */
package com.server.auditor.ssh.client.database.patches.tables

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.server.auditor.ssh.client.database.patches.AbsPatch

class AddSharingModeFieldPatch : AbsPatch() {

    override fun apply(db: SQLiteDatabase, context: Context) {
        db.execSQL(
            "ALTER TABLE group_t " +
                    "ADD COLUMN sharing_mode TEXT DEFAULT NULL"
        )
    }
}
