/*
 * Adds a nullable integer biometric_key_id column to identity; existing rows get NULL, and because
 * the ALTER has no existence check, running it twice throws.
 */
package com.server.auditor.ssh.client.database.patches.tables

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.server.auditor.ssh.client.database.patches.AbsPatch

class AddBiometricKeyIdIdentityPatch : AbsPatch() {

    override fun apply(db: SQLiteDatabase, context: Context) {
        db.execSQL(
            "ALTER TABLE identity " +
                    "ADD COLUMN biometric_key_id INTEGER DEFAULT NULL"
        )
    }
}
