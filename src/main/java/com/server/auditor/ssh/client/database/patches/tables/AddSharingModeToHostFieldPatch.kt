/*
 * Adds a nullable text sharing_mode column to hosts inside a transaction the method opens and
 * closes itself.
 */
package com.server.auditor.ssh.client.database.patches.tables

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.server.auditor.ssh.client.database.patches.AbsPatch
import app.logging.ErrorLogger

class AddSharingModeToHostFieldPatch : AbsPatch() {

    override fun apply(db: SQLiteDatabase, context: Context) {
        try {
            db.beginTransaction()
            db.execSQL(
                "ALTER TABLE hosts " +
                        "ADD COLUMN sharing_mode TEXT DEFAULT NULL"
            )
            db.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            // A SQLiteException, for example from the column already existing, is logged and
            // swallowed, so apply returns normally and the caller sees no failure.
            ErrorLogger.logException(e)
            return
        } finally {
            // Runs on both paths; when setTransactionSuccessful was not reached, ending the
            // transaction rolls the ALTER back.
            db.endTransaction()
        }
    }
}
