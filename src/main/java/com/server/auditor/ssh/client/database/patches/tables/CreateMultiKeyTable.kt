/*
 * Creates the multi_key table, holding a name, a username, raw API content and sync fields keyed
 * by an autoincrement _id; without IF NOT EXISTS it throws if the table already exists.
 */
package com.server.auditor.ssh.client.database.patches.tables

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.server.auditor.ssh.client.database.patches.AbsPatch

class CreateMultiKeyTable : AbsPatch() {

    override fun apply(db: SQLiteDatabase, context: Context) {
        // Unlike the package table, is_shared defaults to 0 here. id_on_server defaults to -1 and
        // status to 1, and there is only updated_at, no created_at.
        db.execSQL(
            "                CREATE TABLE multi_key(\n" +
                    "                    _id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "                    name TEXT,\n" +
                    "                    username TEXT,\n" +
                    "                    raw_api_content TEXT DEFAULT NULL,\n" +
                    "                    id_on_server INTEGER NOT NULL DEFAULT -1,\n" +
                    "                    status INTEGER NOT NULL DEFAULT 1,\n" +
                    "                    updated_at DATETIME,\n" +
                    "                    is_shared BOOLEAN DEFAULT 0\n" +
                    "                );"
        )
    }
}
