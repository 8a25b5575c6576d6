/*
 * The list of SFTP transfer tasks, as a flow the transfer sheet shows. Tasks are added, looked up,
 * removed and moved through their states here; a runner claims the next pending task, so two
 * runners never take the same one.
 */
package com.valmenex.torsano.libtermius.wrappers

import com.valmenex.torsano.libtermius.wrappers.sftp.modern.SftpTransferTask
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.TransferTaskStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.util.concurrent.atomic.AtomicLong

class SftpTaskManager {
    private val tasksState = MutableStateFlow<List<SftpTransferTask>>(emptyList())
    val tasks: StateFlow<List<SftpTransferTask>> = tasksState.asStateFlow()

    fun addSftpTransferTask(task: SftpTransferTask) = tasksState.update { it + task }

    fun getTaskById(id: Long): SftpTransferTask? = tasksState.value.firstOrNull { it.id == id }

    fun removeTask(id: Long) = tasksState.update { tasks -> tasks.filterNot { it.id == id } }

    fun updateTaskStatus(id: Long, status: TransferTaskStatus) = tasksState.update { tasks ->
        tasks.map { if (it.id == id) it.withStatus(status) else it }
    }

    /** Marks the first pending task as started and returns it, or null when none waits. */
    @Synchronized
    fun claimNextPendingTask(): SftpTransferTask? {
        val task = tasksState.value.firstOrNull { it.status == TransferTaskStatus.Pending } ?: return null
        updateTaskStatus(task.id, TransferTaskStatus.InProgress(0, 0))
        return task
    }

    fun hasPendingTasks(): Boolean = tasksState.value.any { it.status == TransferTaskStatus.Pending }

    /** Pending and running tasks fail with the reason (the transfers' service is ending). */
    fun failInFlightTasks(reason: String) = tasksState.update { tasks ->
        tasks.map {
            if (it.status == TransferTaskStatus.Pending || it.status is TransferTaskStatus.InProgress) {
                it.withStatus(TransferTaskStatus.Failed(reason))
            } else {
                it
            }
        }
    }

    companion object {
        private val lastTaskId = AtomicLong()

        @JvmStatic
        fun createNewTransferTaskId(): Long = lastTaskId.incrementAndGet()
    }
}
