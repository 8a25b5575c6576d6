/*
 * The connection history kept in the app's database (last_connection), read as LastConnection
 * entries in id order.
 */
package repository

import android.database.sqlite.SQLiteOpenHelper
import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.models.connections.ConnectionType
import models.LastConnection

class LastConnectionsRepository(
    private val helper: SQLiteOpenHelper = AppDatabaseAccess.getInstance().databaseHelper
) {

    /**
     * Rows come in ascending _id order, and each column is read by its index in the projection
     * array.
     */
    suspend fun getLastConnections(): List<LastConnection> =
        helper.readableDatabase.query(
            "last_connection",
            arrayOf("_id", "host", "port", "connection_type", "is_shared", "session_log_id", "log_file_path", "label"),
            null, null, null, null, "_id"
        ).use { c ->
            generateSequence {
                // The sequence ends when moveToNext fails and is drained by toList while use still
                // holds the cursor open. NULL port and log id become null, a type name matching no
                // entry becomes null, and a nonzero is_shared is true.
                if (!c.moveToNext()) null else LastConnection(
                    c.getLong(0), c.getString(1), if (c.isNull(2)) null else c.getInt(2),
                    c.getString(3)?.let { type -> ConnectionType.entries.firstOrNull { it.name == type } },
                    c.getInt(4) != 0, if (c.isNull(5)) null else c.getLong(5), c.getString(6), c.getString(7)
                )
            }.toList()
        }

    /**
     * Removes every history row.
     */
    suspend fun clearLastConnections() {
        helper.writableDatabase.delete("last_connection", null, null)
    }
}
