/*
 * The WorkManager job that runs the queued transfers when the session service cannot: it works
 * through the pending tasks until none is left or the job is stopped. As an expedited job it shows
 * a transfer notification where the system asks for one.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp.modern

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.work.ForegroundInfo
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.server.auditor.ssh.client.R
import com.valmenex.torsano.libtermius.wrappers.SessionManager

class SftpFileTransferWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val sessionManager = SessionManager.getInstance()
        val processor = SftpTransferProcessor(applicationContext, sessionManager)
        do {
            processor.runPendingTasks { isStopped }
        } while (!isStopped && sessionManager.sftpTaskManager.hasPendingTasks())
        return Result.success()
    }

    override fun getForegroundInfo(): ForegroundInfo {
        val manager = applicationContext.getSystemService(NotificationManager::class.java)
        val title = applicationContext.getString(R.string.sftp_transfer_notification_title)
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW))
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setContentTitle(title)
            .setOngoing(true)
            .build()
        return ForegroundInfo(NOTIFICATION_ID, notification)
    }

    private companion object {
        const val CHANNEL_ID = "sftp_transfers"
        const val NOTIFICATION_ID = 7301
    }
}
