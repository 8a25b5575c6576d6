/*
 * The keep-alive service's ongoing notification: how many terminals, SFTP sessions and
 * port-forwarding rules are open, on the "terminals_channel" channel, opening the terminal screen
 * when tapped, with a close action for each port-forwarding rule. updateNotification hands a
 * terminal's detected host type to TerminalNotifier, which posts that terminal's own notification.
 */
package app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.terminal.sessions.SessionRegistry
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.hostinfo.HostIconUtil
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.session.service.notification.NotificationType
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity
import com.valmenex.torsano.libtermius.wrappers.SessionStorageService

class NotificationHelper(private val context: Context) {

    companion object {
        /**
         * cancelNotification cancels by this id, so the notification from buildNotification has to
         * be posted under it for that cancel to remove it.
         */
        const val NOTIFICATION_ID = 0x5e55
        const val CHANNEL_ID = "terminals_channel"
    }

    /**
     * Runs on every build; creating a channel whose id already exists does not fail, and low
     * importance keeps the ongoing notification from making sound.
     */
    private fun ensureChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.terminals_channel_name),
            NotificationManager.IMPORTANCE_LOW
        )
        // With no notification manager the channel is not created and the build goes on.
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    fun buildNotification(type: NotificationType, holders: Int, states: Int, pfRules: Int): Notification {
        ensureChannel()
        val res = context.resources
        // Each phrase is paired with its count so zero counts drop out; for example 2 terminals, 0
        // SFTP sessions and 1 rule give the terminal and rule phrases joined by a comma, and all
        // zeros give empty text.
        val text = listOf(
            res.getQuantityString(R.plurals.notification_terminals, holders, holders) to holders,
            res.getQuantityString(R.plurals.notification_sftp_sessions, states, states) to states,
            res.getQuantityString(R.plurals.notification_pf_rules, pfRules, pfRules) to pfRules
        ).filter { it.second > 0 }.joinToString(", ") { it.first }
        // The destroy-service type switches the title to the closing text; any other type shows
        // the running text.
        val title = context.getString(
            if (type == NotificationType.NOTIFICATION_DESTROY_SERVICE) R.string.notification_sessions_closing
            else R.string.notification_sessions_running
        )
        // Request code 0 and the same intent on every build, so each build gets the matching
        // pending intent for the terminal screen.
        val intent = PendingIntent.getActivity(
            context, 0, Intent(context, TerminalActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_statusbar)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(intent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
        // Each open port-forwarding rule gets an action that asks the service to close it.
        SessionRegistry.getPortForwardingSessions().forEach { (id, session) ->
            val close = Intent(context, SessionStorageService::class.java)
                .setAction(SessionStorageService.ACTION_CLOSE_PF_RULE)
                .putExtra(SessionStorageService.EXTRA_CONNECTION_ID_CLOSE, id.toLong())
            // The rule id is the request code: pending intents that differ only in extras would
            // otherwise match and share one, and every button would close the same rule.
            builder.addAction(
                0, context.getString(R.string.port_forwarding_close_rule, session?.title),
                PendingIntent.getService(context, id, close, PendingIntent.FLAG_IMMUTABLE)
            )
        }
        // The notification is returned, not posted.
        return builder.build()
    }

    fun cancelNotification() {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }

    /**
     * The type is stored on the connection before TerminalNotifier gets it, so both hold the same
     * value.
     */
    fun updateNotification(connection: ActiveConnection, sessionId: Int, osModelType: HostIconUtil.OsModelType) {
        connection.osModelType = osModelType
        TerminalNotifier.setHostType(sessionId, osModelType)
    }
}
