/*
 * Runs the queued transfers on a thread while the session service is alive: start() begins unless
 * a run is going, cancel() stops after the current task. The run ends when no task is pending; a
 * task added after that finds the runner stopped, so the next start() picks it up.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp.modern

import android.content.Context
import com.valmenex.torsano.libtermius.wrappers.SessionManager

object SftpFileTransferServiceRunner {
    private var runner: Thread? = null

    @Volatile
    private var isCancelled = false

    @JvmStatic
    @Synchronized
    fun start(context: Context) {
        if (runner != null) return
        isCancelled = false
        val processor = SftpTransferProcessor(context.applicationContext, SessionManager.getInstance())
        runner = Thread({
            while (true) {
                processor.runPendingTasks { isCancelled }
                synchronized(this) {
                    if (isCancelled || !SessionManager.getInstance().sftpTaskManager.hasPendingTasks()) {
                        runner = null
                        return@Thread
                    }
                }
            }
        }, "sftp-transfers").apply {
            isDaemon = true
            start()
        }
    }

    @JvmStatic
    fun cancel() {
        isCancelled = true
    }

    @JvmStatic
    @Synchronized
    fun isRunning(): Boolean = runner != null
}
