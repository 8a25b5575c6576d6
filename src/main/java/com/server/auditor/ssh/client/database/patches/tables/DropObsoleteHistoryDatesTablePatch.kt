/*
 * Drops the history_dates table with all its rows; IF EXISTS makes it a no-op when the table is
 * already gone, so a rerun does not fail.
 */
package com.server.auditor.ssh.client.database.patches.tables

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.server.auditor.ssh.client.database.patches.AbsPatch

class DropObsoleteHistoryDatesTablePatch : AbsPatch() {

    override fun apply(db: SQLiteDatabase, context: Context) {
        db.execSQL("DROP TABLE IF EXISTS history_dates")
    }
}
