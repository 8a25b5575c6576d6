/*
 * One step of the database's upgrade path: a change of the schema or the data, applied once by
 * the database helper in its fixed place in the patch order.
 */
package com.server.auditor.ssh.client.database.patches

import android.content.Context
import android.database.sqlite.SQLiteDatabase

abstract class AbsPatch {
    abstract fun apply(db: SQLiteDatabase, context: Context)
}
