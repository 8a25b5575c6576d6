/*
 * The chunks a session log is uploaded in, and the chunk count of each log, kept in the app's
 * local database: one row per (log, chunk index) with its upload status, file, upload URL,
 * checksum and last error.
 */
package app.sessionlogs

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.server.auditor.ssh.client.ui.sessionlogs.data.SessionLogChunkUploadStatus

/** One chunk of a session log upload. */
data class SessionLogChunk(
    val logId: Long,
    val chunkIndex: Int,
    val status: SessionLogChunkUploadStatus,
    val filePath: String?,
    val uploadUrl: String?,
    val checksum: String?,
    val errorMessage: String?,
)

class SessionLogUploadChunksDao(private val helper: SQLiteOpenHelper) {

    private val db: SQLiteDatabase get() = helper.writableDatabase

    /** Writes the chunk's state, replacing what was stored for that log and index. */
    suspend fun updateChunk(
        logId: Long, chunkIndex: Int, status: SessionLogChunkUploadStatus,
        filePath: String?, uploadUrl: String?, checksum: String?, errorMessage: String?
    ) {
        val values = ContentValues().apply {
            put("log_id", logId); put("chunk_index", chunkIndex); put("status", status.name)
            put("file_path", filePath); put("upload_url", uploadUrl); put("checksum", checksum)
            put("error_message", errorMessage)
        }
        db.insertWithOnConflict(CHUNKS, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** The log's first chunks by index, at most limit of them. */
    suspend fun getChunks(logId: Long, limit: Int): List<SessionLogChunk> =
        db.query(CHUNKS, null, "log_id = ?", arrayOf(logId.toString()), null, null, "chunk_index", limit.toString())
            .use { cursor -> generateSequence { if (cursor.moveToNext()) cursor.toChunk() else null }.toList() }

    suspend fun updateChunkCount(logId: Long, chunkCount: Int) {
        val values = ContentValues().apply { put("log_id", logId); put("chunk_count", chunkCount) }
        db.insertWithOnConflict(COUNTS, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    suspend fun getChunkCount(logId: Long): Int? =
        db.query(COUNTS, arrayOf("chunk_count"), "log_id = ?", arrayOf(logId.toString()), null, null, null)
            .use { if (it.moveToFirst()) it.getInt(0) else null }

    suspend fun deleteChunks(chunks: List<SessionLogChunk>) {
        chunks.forEach {
            db.delete(CHUNKS, "log_id = ? AND chunk_index = ?", arrayOf(it.logId.toString(), it.chunkIndex.toString()))
        }
    }

    /** Sets every chunk of the log back to pending, dropping upload URLs and errors. */
    suspend fun clearChunks(logId: Long) {
        val values = ContentValues().apply {
            put("status", SessionLogChunkUploadStatus.PENDING.name)
            putNull("upload_url"); putNull("error_message")
        }
        db.update(CHUNKS, values, "log_id = ?", arrayOf(logId.toString()))
    }

    /** Deletes the log's chunks, keeping its chunk count. */
    suspend fun deleteChunksForLog(logId: Long) {
        db.delete(CHUNKS, "log_id = ?", arrayOf(logId.toString()))
    }

    /** Deletes the log's chunks and its chunk count. */
    suspend fun removeChunksForLog(logId: Long) {
        deleteChunksForLog(logId)
        db.delete(COUNTS, "log_id = ?", arrayOf(logId.toString()))
    }

    suspend fun deleteAll() {
        db.delete(CHUNKS, null, null)
        db.delete(COUNTS, null, null)
    }

    private fun Cursor.toChunk() = SessionLogChunk(
        getLong(getColumnIndexOrThrow("log_id")), getInt(getColumnIndexOrThrow("chunk_index")),
        SessionLogChunkUploadStatus.valueOf(getString(getColumnIndexOrThrow("status"))),
        getString(getColumnIndexOrThrow("file_path")), getString(getColumnIndexOrThrow("upload_url")),
        getString(getColumnIndexOrThrow("checksum")), getString(getColumnIndexOrThrow("error_message")),
    )

    companion object {
        const val CHUNKS = "session_log_chunks"
        const val COUNTS = "session_log_uploads"
    }
}
