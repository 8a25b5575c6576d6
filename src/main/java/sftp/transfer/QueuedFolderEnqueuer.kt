/*
 * Starts a copy between sessions by filling the shared copy queue with transfer tasks for the
 * selected entries of one directory. Each task records the source session and path. drainCopyQueue
 * later reads and empties the queue and fills in the destination. Enqueuing again discards
 * whatever was queued before.
 */
package sftp.transfer

import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.SftpTaskManager
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.SftpTransferTask
import filesystem.FileSystemEntry

internal class QueuedFolderEnqueuer(
    private val sessionManager: SessionManager,
) {
    /**
     * "/" plus "x" gives "/x", and "/srv" plus "x" gives "/srv/x".
     */
    private fun buildSourcePath(fileName: String, path: String): String {
        if (path == "/") {
            return path + fileName
        }
        return "$path/$fileName"
    }

    // The destination session is not known yet, so it is left as -1
    fun enqueueCopyItems(
        sessionId: Int,
        path: String,
        items: List<FileSystemEntry>,
    ) {
        // Clearing first means only the latest selection is ever pending.
        sessionManager.sftpSessionHelper.copyTasksQueue.clear()
        items.forEach { selectedEntry ->
            if (selectedEntry.isDirectory) {
                val itemName = selectedEntry.fileName
                val sourcePath = buildSourcePath(itemName, path)
                sessionManager.sftpSessionHelper.copyTasksQueue.addLast(
                    SftpTransferTask.TransferFolder(
                        id = SftpTaskManager.createNewTransferTaskId(),
                        sourcePath = sourcePath,
                        targetPath = "",
                        sourceSessionId = sessionId,
                        destSessionId = -1,
                    )
                )
            } else if (!selectedEntry.isLink) {
                val itemName = selectedEntry.fileName
                val sourcePath = buildSourcePath(itemName, path)
                val sizeBytes = selectedEntry.size
                sessionManager.sftpSessionHelper.copyTasksQueue.addLast(
                    SftpTransferTask.Transfer(
                        id = SftpTaskManager.createNewTransferTaskId(),
                        sourcePath = sourcePath,
                        targetPath = "",
                        sourceSessionId = sessionId,
                        destSessionId = -1,
                        sizeBytes = sizeBytes,
                    )
                )
            }
        }
    }
}
