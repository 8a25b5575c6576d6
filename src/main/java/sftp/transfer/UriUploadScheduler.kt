/*
 * Resolves each picked content URI to a storage document and queues an upload of it into a remote
 * directory, then starts the transfer runner. Each task's source is the URI string, and its target
 * is the directory joined with the document's display name.
 */
package sftp.transfer

import android.content.Context
import android.net.Uri
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.SftpTaskManager
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.SftpTransferTask
import java.io.File
import storage.StorageDocument

internal class UriUploadScheduler(
    private val sftpWorkScheduler: SftpWorkScheduler,
    private val sessionManager: SessionManager,
) {
    fun enqueueUploads(
        sessionId: Int,
        uris: List<Uri>,
        path: String,
        context: Context,
    ) {
        uris.forEach { uri ->
            val documentFile = StorageDocument.fromUri(context, uri) ?: return@forEach
            val fileName = documentFile.name ?: return@forEach

            val targetPath = if (path == File.separator) {
                path + fileName
            } else {
                path + File.separator + fileName
            }

            sessionManager.sftpTaskManager.addSftpTransferTask(
                SftpTransferTask.Upload(
                    id = SftpTaskManager.createNewTransferTaskId(),
                    sourcePath = uri.toString(),
                    targetPath = targetPath,
                    sessionId = sessionId,
                )
            )
        }

        // This checks the input list rather than the number of tasks queued, so a runner is
        // started even if every URI was skipped.
        if (uris.isNotEmpty()) {
            sftpWorkScheduler.ensureTransferRunning(context)
        }
    }
}
