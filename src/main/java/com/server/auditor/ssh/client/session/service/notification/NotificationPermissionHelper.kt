/*
 * Tells whether the app's notifications on a channel can be seen: notifications are enabled for
 * the app and the channel, if it exists, is not muted.
 */
package com.server.auditor.ssh.client.session.service.notification

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.server.auditor.ssh.client.app.TermiusStorage

object NotificationPermissionHelper {
    fun areChannelNotificationsEnabled(context: Context, channelId: String): Boolean {
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) return false
        val channel = context.getSystemService(NotificationManager::class.java)?.getNotificationChannel(channelId)
        return channel == null || channel.importance != NotificationManager.IMPORTANCE_NONE
    }

    /** Records whether the notification permission has been requested. */
    fun setPermissionRequested(requested: Boolean) {
        TermiusStorage.getInstance().getKeyValueRepository().edit()
            .putBoolean("notification_permission_requested", requested).apply()
    }
}
