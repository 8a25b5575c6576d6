/*
 * Adds a nullable text biometric_alias column to ssh_key; the lowercase null default is the same
 * SQL NULL, so existing keys end up with no alias.
 */
package com.server.auditor.ssh.client.database.patches.tables

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.server.auditor.ssh.client.database.patches.AbsPatch

class AddIsBiometricKeyTablePatch : AbsPatch() {

    override fun apply(db: SQLiteDatabase, context: Context) {
        db.execSQL(
            "ALTER TABLE ssh_key " +
                    "ADD COLUMN biometric_alias TEXT DEFAULT null"
        )
    }
}
