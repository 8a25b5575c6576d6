/*
 * Turns a selection of remote entries into download tasks that write into a storage document, then
 * makes sure a transfer runner is active. Each entry becomes either a folder download or a file
 * download in the shared SFTP task manager. After every task is queued, the work scheduler is
 * asked once to start processing.
 */
package sftp.transfer

import android.content.Context
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.SftpTaskManager
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.SftpTransferTask
import filesystem.FileSystemEntry
import storage.StorageDocument

internal class DocumentDownloadScheduler(
    private val sftpWorkScheduler: SftpWorkScheduler,
    private val sessionManager: SessionManager,
) {
    fun enqueueDownloads(
        sessionId: Int,
        documentFile: StorageDocument,
        path: String,
        fileSystemEntries: List<FileSystemEntry>,
        context: Context,
    ) {
        // An empty selection returns before anything is queued, so no runner is started.
        if (fileSystemEntries.isEmpty()) return

        fileSystemEntries.forEach { selectedEntry ->
            val itemName = selectedEntry.fileName
            // The receiver is the entry name and the argument is the directory, so entry "a.txt"
            // in "/home" gives "/home/a.txt".
            val sourcePath = itemName.join(path)
            if (selectedEntry.isDirectory) {
                // Both task kinds pass an empty target path and hand over the document as the
                // destination.
                sessionManager.sftpTaskManager.addSftpTransferTask(
                    SftpTransferTask.DownloadFolder(
                        id = SftpTaskManager.createNewTransferTaskId(),
                        sourcePath = sourcePath,
                        targetPath = "",
                        sessionId = sessionId,
                        document = documentFile,
                    )
                )
            } else {
                val sizeBytes = selectedEntry.size
                sessionManager.sftpTaskManager.addSftpTransferTask(
                    SftpTransferTask.Download(
                        id = SftpTaskManager.createNewTransferTaskId(),
                        sourcePath = sourcePath,
                        targetPath = "",
                        sessionId = sessionId,
                        document = documentFile,
                        sizeBytes = sizeBytes,
                    )
                )
            }
        }

        sftpWorkScheduler.ensureTransferRunning(context)
    }
}
