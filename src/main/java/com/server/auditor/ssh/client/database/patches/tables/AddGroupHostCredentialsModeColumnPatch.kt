/*
 * Adds a nullable text credentials_mode column to hosts first and then to group_t; the method
 * opens no transaction itself, so a throw on group_t leaves the hosts column added unless a caller
 * rolls it back.
 */
package com.server.auditor.ssh.client.database.patches.tables

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.server.auditor.ssh.client.database.patches.AbsPatch

class AddGroupHostCredentialsModeColumnPatch : AbsPatch() {

    override fun apply(db: SQLiteDatabase, context: Context) {
        db.execSQL(
            "ALTER TABLE hosts " +
                    "ADD COLUMN credentials_mode TEXT DEFAULT NULL"
        )
        db.execSQL(
            "ALTER TABLE group_t " +
                    "ADD COLUMN credentials_mode TEXT DEFAULT NULL"
        )
    }
}
