/*
 * The session-log domain: vault log settings, stale log removal, upload chunk bookkeeping,
 * history status repair and upload error reports.
 */
package app.sessionlogs

import android.content.ContentValues
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.di.AppDatabaseAccess
import app.logging.ErrorLogger
import com.server.auditor.ssh.client.app.TermiusStorage
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.server.auditor.ssh.client.fragments.history.ConnectionStatus
import com.server.auditor.ssh.client.ui.sessionlogs.data.PersonalVaultLogsSettingApiPayload
import com.server.auditor.ssh.client.ui.sessionlogs.data.SessionLogChunkUploadStatus
import com.server.auditor.ssh.client.ui.sessionlogs.domain.SessionLogFileUploadingStep
import com.server.auditor.ssh.client.ui.sessionlogs.domain.VaultLogsSettingsDaoRepository
import java.io.File
import kotlinx.coroutines.runBlocking
import models.VaultInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.LastConnectionsRepository
import repository.SessionLogsRepository

@RunWith(RobolectricTestRunner::class)
class SessionLogsTest {

    /**
     * With nothing stored, applySettings reports true; saving a disabled payload makes it report
     * false; saving null removes the stored row; and a null vault also reports true.
     */
    @Test
    fun personalVaultLogSettingIsSavedReadAndDeleted() = runBlocking {
        val dao = VaultLogsSettingsDaoRepository()
        val saver = PersonalVaultLogsSettingsSaver(dao)
        val updater = VaultLogsSettingsUpdater(dao)
        val personal = VaultInfo(-1024L, "Owner")

        // This check runs before any save, so it shows the result when no setting exists for the
        // vault.
        assertTrue(updater.applySettings(personal))
        saver.saveSettings(PersonalVaultLogsSettingApiPayload(isEnabled = false))
        assertFalse(updater.applySettings(personal))
        // A null payload deletes the stored setting rather than storing a default, as the null
        // read that follows shows.
        saver.saveSettings(null)
        assertNull(dao.getVaultLogsSetting(-1024L))
        assertTrue(updater.applySettings(null))
    }

    @Test
    fun staleLogsAreRemovedUnlessTheyCanBeSynced() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Rows are written with raw inserts on the writable database, so only the columns set here
        // are filled.
        val db = AppDatabaseAccess.getInstance().databaseHelper.writableDatabase
        val file = File(context.filesDir, "log1").apply { writeText("ls") }
        // insert returns the new row id, and the last_connection row uses it in session_log_id to
        // point at this log.
        val logId = db.insert("session_log", null, ContentValues().apply { put("file_path", file.path) })
        db.insert("last_connection", null, ContentValues().apply {
            put("host", "h"); put("port", 22); put("connection_type", "ssh")
            put("session_log_id", logId); put("log_file_path", file.path)
        })
        val storage = TermiusStorage.getInstance()
        val remover = SessionLogsRemover(storage, LastConnectionsRepository(), SessionLogsRepository(), SessionLogsStorageRepository())

        // With a user id set and pro mode on, removeStaleSessionLogs leaves the log file in place.
        storage.setUserId(5)
        storage.setProMode(true)
        remover.removeStaleSessionLogs(context)
        assertTrue(file.exists())

        // With pro mode off, the same call deletes the file, clears the path on the last
        // connection and drops the session_log row.
        storage.setProMode(false)
        remover.removeStaleSessionLogs(context)
        assertFalse(file.exists())
        // single() needs exactly one last connection, so the remover clears the path in that row
        // rather than deleting the row.
        assertTrue(LastConnectionsRepository().getLastConnections().single().getLogFilePath() == null)
        // use closes the cursor; moveToFirst moves to the one COUNT row before column 0 is read.
        db.rawQuery("SELECT COUNT(*) FROM session_log", null).use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
    }

    @Test
    fun uploadChunksAreKeptPerLogAndIndex() = runBlocking {
        val chunks = SessionLogChunkRepository.getOrCreate()
        // clearAll empties the repository before the saves, so the counts below see only these
        // chunks.
        chunks.clearAll()
        // Index 1 is saved before index 0, yet fetchChunks returns them in index order.
        chunks.saveChunk(1, 1, SessionLogChunkUploadStatus.FAILED, uploadUrl = "u", errorMessage = "timeout")
        chunks.saveChunk(1, 0, SessionLogChunkUploadStatus.UPLOADED, filePath = "/logs/0")
        chunks.saveChunk(2, 0, SessionLogChunkUploadStatus.PENDING)
        chunks.updateChunkCount(1, 2)

        assertEquals(listOf(0, 1), chunks.fetchChunks(1, 10).map { it.chunkIndex })
        // The second argument caps how many chunks come back: a limit of 1 gives one of log 1's
        // two chunks.
        assertEquals(1, chunks.fetchChunks(1, 1).size)

        // clearLogChunks keeps the rows but resets them: the failed chunk at index 1 goes back to
        // PENDING with its error message removed.
        chunks.clearLogChunks(1)
        val failed = chunks.fetchChunks(1, 10)[1]
        assertEquals(SessionLogChunkUploadStatus.PENDING, failed.status)
        assertNull(failed.errorMessage)

        // removeChunksForLog deletes the rows of the given log only, so log 2's pending chunk is
        // still there.
        chunks.removeChunksForLog(1)
        assertTrue(chunks.fetchChunks(1, 10).isEmpty())
        assertEquals(1, chunks.fetchChunks(2, 10).size)
    }

    @Test
    fun historyStatusFollowsTheErrorMessage() {
        val resolver = HistoryStatusResolver()
        // Builds a row whose error_message is a string, a JSON null or an object, runs the
        // resolver on it, and reads back the connection_status it wrote, or null if it wrote none.
        fun statusOf(error: Any?): Int? = JsonObject().apply {
            when (error) {
                is String -> addProperty("error_message", error)
                null -> add("error_message", JsonNull.INSTANCE)
                else -> add("error_message", JsonObject())
            }
        }.also { resolver.resolveConnectionStatus(it) }
            .get("connection_status")?.asInt

        // A blank message counts as no error and gives success, while any other text gives failed;
        // statuses are stored as the enum's ordinal.
        assertEquals(ConnectionStatus.success.ordinal, statusOf(" "))
        assertEquals(ConnectionStatus.failed.ordinal, statusOf("refused"))
        assertEquals(ConnectionStatus.success.ordinal, statusOf(null))

        // An error_message that is neither a string nor null leaves connection_status unset and
        // adds one ErrorLogger report; the count is read first so the check holds whatever reports
        // already exist.
        val before = ErrorLogger.recentReports().size
        assertNull(statusOf(Any()))
        assertEquals(before + 1, ErrorLogger.recentReports().size)

        // A row that already has connection_status keeps it: 9 is not replaced by failed, even
        // though the message is not blank.
        val known = JsonObject().apply { addProperty("connection_status", 9); addProperty("error_message", "x") }
        resolver.resolveConnectionStatus(known)
        assertEquals(9, known.get("connection_status").asInt)
    }

    @Test
    fun uploadErrorIsReportedWithItsBreadcrumbAndAttachment() {
        // The trailing lambda fills the report's breadcrumb, here with a chunk count of 3 and a
        // retry action; the third argument becomes the attachment's content.
        SessionLogUploadErrorReporter.reportUploadError(
            SessionLogFileUploadingStep.UPLOAD_CHUNK, "http 500", "[1,2]"
        ) { setChunksCount(3); setPerformAction("retry") }

        // The newest report's scope holds exactly one breadcrumb, which carries the step's enum
        // name and the chunk count set in the lambda.
        val scope = ErrorLogger.recentReports().last().scope!!
        val crumb = scope.breadcrumbs.single()
        assertEquals("UPLOAD_CHUNK", crumb.getData("uploading_step"))
        assertEquals(3, crumb.getData("chunks_count"))
        assertEquals("session_log_file_uploading.log", scope.attachments.single().filename)

        // A blank attachment text gives a report with no attachment, and the lambda may be left
        // out.
        SessionLogUploadErrorReporter.reportUploadError(SessionLogFileUploadingStep.UPLOAD_CHUNK, "x", " ")
        assertTrue(ErrorLogger.recentReports().last().scope!!.attachments.isEmpty())
    }
}
