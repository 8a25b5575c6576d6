/*
 * Creates the package table with an autoincrement local _id, a label, sync fields and
 * created/updated timestamps. It is a plain CREATE TABLE without IF NOT EXISTS, so it throws if
 * the table is already present.
 */
package com.server.auditor.ssh.client.database.patches.tables

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.server.auditor.ssh.client.database.patches.AbsPatch

class AddPackagesTablePatch : AbsPatch() {

    override fun apply(db: SQLiteDatabase, context: Context) {
        // Inserts that omit them get id_on_server -1 and status 1; is_shared has no default, so it
        // stays NULL when omitted.
        db.execSQL(
            "            CREATE TABLE package(\n" +
                    "                _id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "                label TEXT,\n" +
                    "                id_on_server INTEGER NOT NULL DEFAULT -1,\n" +
                    "                status INTEGER NOT NULL DEFAULT 1,\n" +
                    "                created_at DATETIME,\n" +
                    "                updated_at DATETIME,\n" +
                    "                is_shared BOOLEAN,\n" +
                    "                raw_api_content TEXT DEFAULT NULL\n" +
                    "            );"
        )
    }
}
