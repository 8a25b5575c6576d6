/*
 * Re-queues an existing transfer task with a conflict resolution attached. It looks up the stored
 * version of the task by id and builds a pending copy of whichever task type it is, with a fresh
 * id and the given resolution. It then puts that copy into the task manager in place of the old
 * task and starts the runner.
 */
package sftp.transfer

import android.content.Context
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.SftpTaskManager
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.ConflictResolve
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.SftpTransferTask
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.TransferTaskStatus

internal class TransferTaskRetrier(
    private val sftpWorkScheduler: SftpWorkScheduler,
    private val sessionManager: SessionManager,
) {
    // Replaces the task with a pending copy under a new id that uses the chosen conflict resolution
    fun retryWithConflictResolve(
        task: SftpTransferTask,
        conflictResolve: ConflictResolve,
        context: Context,
    ) {
        // The copy is made from the manager's stored task, not from the argument, so it carries
        // the stored fields; an id that is not found returns without any change.
        val transferTask = sessionManager.sftpTaskManager.getTaskById(task.id) ?: return
        // Each branch repeats the same copy call because copy is generated separately for each
        // task type, and this when is used as a value, so it must cover every subtype.
        val newTask = when (transferTask) {
            is SftpTransferTask.Upload -> {
                transferTask.copy(
                    id = SftpTaskManager.createNewTransferTaskId(),
                    status = TransferTaskStatus.Pending,
                    conflictResolve = conflictResolve,
                )
            }

            is SftpTransferTask.UploadFolder -> {
                transferTask.copy(
                    id = SftpTaskManager.createNewTransferTaskId(),
                    status = TransferTaskStatus.Pending,
                    conflictResolve = conflictResolve,
                )
            }

            is SftpTransferTask.Transfer -> {
                transferTask.copy(
                    id = SftpTaskManager.createNewTransferTaskId(),
                    status = TransferTaskStatus.Pending,
                    conflictResolve = conflictResolve,
                )
            }

            is SftpTransferTask.TransferFolder -> {
                transferTask.copy(
                    id = SftpTaskManager.createNewTransferTaskId(),
                    status = TransferTaskStatus.Pending,
                    conflictResolve = conflictResolve,
                )
            }

            is SftpTransferTask.Download -> {
                transferTask.copy(
                    id = SftpTaskManager.createNewTransferTaskId(),
                    status = TransferTaskStatus.Pending,
                    conflictResolve = conflictResolve,
                )
            }

            is SftpTransferTask.DownloadFolder -> {
                transferTask.copy(
                    id = SftpTaskManager.createNewTransferTaskId(),
                    status = TransferTaskStatus.Pending,
                    conflictResolve = conflictResolve,
                )
            }
        }

        // The new task is added before the old one is removed, and because its id differs, the
        // removal cannot hit the new task.
        sessionManager.sftpTaskManager.addSftpTransferTask(newTask)
        sessionManager.sftpTaskManager.removeTask(transferTask.id)
        sftpWorkScheduler.ensureTransferRunning(context.applicationContext)
    }
}
