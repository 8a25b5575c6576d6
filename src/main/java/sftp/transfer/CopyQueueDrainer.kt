/*
 * Completes a copy between two sessions. It takes the tasks that enqueueCopyItems queued with no
 * destination, points each one at the chosen directory and session, and hands it to the SFTP task
 * manager. The shared queue is emptied in the process, and the transfer runner is started after
 * each task is added.
 */
package sftp.transfer

import android.content.Context
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.SftpTransferTask
import java.io.File

internal class CopyQueueDrainer(
    private val sftpWorkScheduler: SftpWorkScheduler,
    private val sessionManager: SessionManager,
) {
    // Moves queued copy tasks into the given directory of the destination session
    fun drainCopyQueue(
        sessionId: Int,
        path: String,
        context: Context,
    ) {
        // Each pass removes one task whether or not it is used, so the loop ends with the queue
        // empty.
        while (sessionManager.sftpSessionHelper.copyTasksQueue.isNotEmpty()) {
            val task = sessionManager.sftpSessionHelper.copyTasksQueue.firstOrNull() ?: continue
            sessionManager.sftpSessionHelper.copyTasksQueue.removeFirst()

            if (task is SftpTransferTask.Transfer) {
                // A non-positive destination session drops the task; it has already been removed,
                // so it is discarded, not requeued.
                if (sessionId <= 0) continue

                val taskToAdd = task.copy(
                    targetPath = if (path == File.separator) {
                        path + task.sourcePath.substringAfterLast(File.separator)
                    } else {
                        path + File.separator + task.sourcePath.substringAfterLast(File.separator)
                    },
                    destSessionId = sessionId,
                )
                sessionManager.sftpTaskManager.addSftpTransferTask(taskToAdd)
                sftpWorkScheduler.ensureTransferRunning(context)
            } else if (task is SftpTransferTask.TransferFolder) {
                if (sessionId <= 0) continue

                val taskToAdd = task.copy(
                    targetPath = if (path == File.separator) {
                        path + task.sourcePath.substringAfterLast(File.separator)
                    } else {
                        path + File.separator + task.sourcePath.substringAfterLast(File.separator)
                    },
                    destSessionId = sessionId,
                )
                sessionManager.sftpTaskManager.addSftpTransferTask(taskToAdd)
                sftpWorkScheduler.ensureTransferRunning(context)
            }
        }
    }
}
