/*
 * Wraps the session log upload chunk DAO, passing each call straight through, and offers a
 * process-wide shared instance. getOrCreate builds it lazily from the app database with
 * double-checked locking, so the context argument only matters on the call that creates it.
 */
package app.sessionlogs

import android.content.Context
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.room.AppDatabase
import com.server.auditor.ssh.client.ui.sessionlogs.data.SessionLogChunkUploadStatus

class SessionLogChunkRepository(
    private val sessionLogUploadChunksDao: SessionLogUploadChunksDao
) {

    /**
     * Optional fields default to null and are forwarded as given to updateChunk.
     */
    suspend fun saveChunk(
        logId: Long,
        chunkIndex: Int,
        status: SessionLogChunkUploadStatus,
        filePath: String? = null,
        uploadUrl: String? = null,
        checksum: String? = null,
        errorMessage: String? = null
    ) = sessionLogUploadChunksDao.updateChunk(logId, chunkIndex, status, filePath, uploadUrl, checksum, errorMessage)

    suspend fun fetchChunks(logId: Long, limit: Int) =
        sessionLogUploadChunksDao.getChunks(logId, limit)

    suspend fun updateChunkCount(logId: Long, chunkCount: Int) =
        sessionLogUploadChunksDao.updateChunkCount(logId, chunkCount)

    suspend fun deleteChunks(chunks: List<SessionLogChunk>) =
        sessionLogUploadChunksDao.deleteChunks(chunks)

    suspend fun clearLogChunks(logId: Long) = sessionLogUploadChunksDao.clearChunks(logId)

    suspend fun deleteChunksForLog(logId: Long) = sessionLogUploadChunksDao.deleteChunksForLog(logId)

    suspend fun removeChunksForLog(logId: Long) = sessionLogUploadChunksDao.removeChunksForLog(logId)

    suspend fun clearAll() = sessionLogUploadChunksDao.deleteAll()

    companion object {

        // Volatile makes a published instance visible to other threads that read it outside the
        // lock.
        @Volatile
        private var INSTANCE: SessionLogChunkRepository? = null

        fun getOrCreate(
            context: Context = TermiusApplication.getTorsanoAppContext()
        ): SessionLogChunkRepository = INSTANCE ?: synchronized(this) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            INSTANCE ?: SessionLogChunkRepository(
                AppDatabase.getInstance(context).sessionLogUploadChunksDao()
            ).also {
                INSTANCE = it
            }
        }

    }

}
