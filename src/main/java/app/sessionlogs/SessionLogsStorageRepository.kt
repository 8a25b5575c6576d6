/*
 * The session log files kept on the device.
 */
package app.sessionlogs

import android.content.Context
import app.di.AppDatabaseAccess
import java.io.File

class SessionLogsStorageRepository {

    /** Deletes the log file at this path, if there is one. */
    fun removeLogFile(context: Context, path: String?) {
        path?.let { File(it).takeIf(File::isFile)?.delete() }
    }

    /** Deletes the session log files kept on the device, as the database records them. */
    fun clearCachedLogs(context: Context) {
        AppDatabaseAccess.getInstance().databaseHelper.readableDatabase
            .query("session_log", arrayOf("file_path"), null, null, null, null, null)
            .use { cursor -> while (cursor.moveToNext()) removeLogFile(context, cursor.getString(0)) }
    }
}
