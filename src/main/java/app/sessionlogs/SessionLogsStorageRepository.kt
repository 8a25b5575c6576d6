/*
 * The session log files kept on the device.
 */
package app.sessionlogs

import android.content.Context
import java.io.File

class SessionLogsStorageRepository {

    /** Deletes the log file at this path, if there is one. */
    fun removeLogFile(context: Context, path: String?) {
        path?.let { File(it).takeIf(File::isFile)?.delete() }
    }
}
