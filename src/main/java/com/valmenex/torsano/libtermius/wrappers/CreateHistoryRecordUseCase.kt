/*
 * Writes one row of connection history (last_connection) for a connection: its label, address,
 * port, type, whether its host is shared, the saved host it came from and, when the session is
 * logged, a session_log row with the log's path. The encoded log key has no column in these
 * tables and is not stored.
 */
package com.valmenex.torsano.libtermius.wrappers

import android.content.ContentValues
import android.database.sqlite.SQLiteOpenHelper
import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.models.ActiveConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class CreateHistoryRecordUseCase(
    private val helper: () -> SQLiteOpenHelper = { AppDatabaseAccess.getInstance().databaseHelper }
) {

    suspend fun execute(activeConnection: ActiveConnection, logFilename: String?, encodedSecretKey: String?): Long =
        withContext(Dispatchers.IO) {
            val db = helper().writableDatabase
            val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
            val logId = logFilename?.let {
                db.insert("session_log", null, ContentValues().apply {
                    put("file_path", it)
                    put("created_at", now)
                })
            }
            db.insert("last_connection", null, ContentValues().apply {
                put("label", activeConnection.alias)
                put("host", activeConnection.host)
                put("port", activeConnection.safeSshProperties.port)
                put("connection_type", activeConnection.type.name)
                put("is_shared", false)
                put("session_log_id", logId)
                put("log_file_path", logFilename)
                put("host_local_id", activeConnection.hostId)
                put("created_at", now)
                put("timestamp", now)
            })
        }
}
