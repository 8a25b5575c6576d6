/*
 * The session logs recorded in the app's database; removing them also clears the history entries
 * that pointed at them.
 */
package repository

import android.content.ContentValues
import android.database.sqlite.SQLiteOpenHelper
import app.di.AppDatabaseAccess

class SessionLogsRepository(
    private val helper: SQLiteOpenHelper = AppDatabaseAccess.getInstance().databaseHelper
) {

    suspend fun removeSessionLogs(ids: List<Long?>) {
        val db = helper.writableDatabase
        val cleared = ContentValues().apply { putNull("session_log_id"); putNull("log_file_path") }
        db.beginTransaction()
        try {
            ids.filterNotNull().forEach { id ->
                val args = arrayOf(id.toString())
                db.delete("session_log", "_id = ?", args)
                db.update("last_connection", cleared, "session_log_id = ?", args)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Removes every session log, clearing the history entries that pointed at them. */
    suspend fun clearSessionLogs() {
        val ids = helper.readableDatabase.query("session_log", arrayOf("_id"), null, null, null, null, null)
            .use { c -> generateSequence { if (c.moveToNext()) c.getLong(0) else null }.toList() }
        removeSessionLogs(ids)
    }
}
