/*
 * Makes sure queued SFTP transfers get processed, by a running service, by a start request through
 * the session manager, or by a WorkManager job. ensureTransferRunning is the entry point. It falls
 * through to scheduling a worker only when the service route is not taken or is refused in a mode
 * that allows fallback. The worker id is stored in the session manager so that later calls can
 * find the job again.
 */
package sftp.transfer

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.SftpFileTransferServiceRunner
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.SftpFileTransferWorker

internal class SftpWorkScheduler(
    private val sessionManager: SessionManager,
) {
    // Reuses an unfinished transfer worker if one exists, otherwise enqueues a new one
    private fun schedulePendingWorker(context: Context) {
        val workManager = WorkManager.getInstance(context)
        val storedWorkerId = sessionManager.sftpWorkerId
        // A lookup that throws or returns finished work is treated as no worker.
        val existingWorkerInfo = storedWorkerId?.let { workerId ->
            runCatching { workManager.getWorkInfoById(workerId).get() }.getOrNull()
        }?.takeUnless { workerInfo ->
            workerInfo.state.isFinished
        }

        // When the stored id is missing or stale, any unfinished job carrying the tag is adopted
        // instead, which avoids enqueuing a duplicate.
        val workerInfo = existingWorkerInfo
            ?: runCatching { workManager.getWorkInfosByTag(WORK_TAG).get() }
                .getOrNull()
                ?.firstOrNull { fallbackWorkerInfo -> !fallbackWorkerInfo.state.isFinished }

        val resolvedWorkerId = if (workerInfo != null) {
            workerInfo.id
        } else {
            val workRequest = OneTimeWorkRequest
                .Builder(SftpFileTransferWorker::class.java)
                .addTag(WORK_TAG)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build()
            workManager.enqueue(workRequest)
            workRequest.id
        }
        sessionManager.sftpWorkerId = resolvedWorkerId
    }

    fun ensureTransferRunning(context: Context) {
        val appContext = context.applicationContext
        if (SftpFileTransferServiceRunner.isRunning()) {
            return
        }

        val mode = sessionManager.sftpTransferExecutionMode
        // Outside Worker mode, a start request is tried first. If it is refused, Service mode
        // stops there, and other modes switch to worker fallback before scheduling.
        if (mode != SessionManager.SftpTransferExecutionMode.Worker) {
            val requested = sessionManager.requestSftpTransferStart()
            if (requested) {
                return
            }

            if (mode == SessionManager.SftpTransferExecutionMode.Service) {
                return
            }

            sessionManager.useSftpWorkerFallbackMode()
        }

        schedulePendingWorker(appContext)
    }

    private companion object {
        private const val WORK_TAG = "SFTP_TRANSFER_WORK"
    }
}
