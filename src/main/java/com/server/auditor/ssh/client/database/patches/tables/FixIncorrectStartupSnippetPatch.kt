/*
 * Sets start_up_snippet_id to NULL and status to 1 on every ssh_config row whose
 * start_up_snippet_id equals -1.
 */
package com.server.auditor.ssh.client.database.patches.tables

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.server.auditor.ssh.client.database.patches.AbsPatch

class FixIncorrectStartupSnippetPatch : AbsPatch() {

    override fun apply(db: SQLiteDatabase, context: Context) {
        // Rows whose id is NULL or any other value are not matched; the newline inside the string
        // is plain whitespace to SQLite.
        db.execSQL(
            "UPDATE ssh_config " +
                    "SET start_up_snippet_id = null, " +
                    "status = 1\n WHERE " +
                    "start_up_snippet_id = " +
                    "-1"
        )
    }
}
