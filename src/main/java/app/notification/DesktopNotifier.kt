/*
 * Posts a one-off notification on "program_status_channel" that carries a program's title, the
 * connection's label and a message, and opens the terminal screen for that connection when tapped.
 * Posting and cancelling both key the notification by the same hash of "desktop_notification" plus
 * the id. A new post for an id therefore takes the slot of the previous one, and
 * cancelNotification removes it.
 */
package app.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity
import app.terminal.sessions.ProgramStatusFormatter

object DesktopNotifier {

    @Volatile
    private var channelCreated = false

    private fun getConnectionLabel(connectionId: Int): String {
        val connection = SessionManager.getInstance().getActiveConnection(connectionId)
        // A blank alias falls back to the host. With no active connection the label is empty, and
        // showNotification then leaves it out of the title.
        return connection?.alias?.takeIf { !it.isBlank() } ?: (connection?.host ?: "")
    }

    private fun buildContentIntent(context: Context, id: Int, tag: Int): PendingIntent {
        val resultIntent = Intent(context, TerminalActivity::class.java).putExtra("parameter_history", id)
        // Android 12 and later require every PendingIntent to declare its mutability, so
        // FLAG_IMMUTABLE is passed there.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        return TaskStackBuilder.create(context)
            .addNextIntentWithParentStack(resultIntent)
            .getPendingIntent(tag, flags)!!
    }

    private fun notificationTag(id: Int): Int {
        // The same id always yields the same tag. For example, id 7 hashes
        // "desktop_notification7". The tag also serves as the PendingIntent request code in
        // showNotification.
        return "desktop_notification$id".hashCode()
    }

    fun cancelNotification(id: Int) {
        val context = TermiusApplication.getAppContext()
        NotificationManagerCompat.from(context).cancel(notificationTag(id))
    }

    fun ensureChannel(context: Context) {
        // The flag skips repeat channel creation only within this process. After a restart the
        // channel is created again with the same id and importance.
        if (channelCreated) return
        val channel = NotificationChannel(
            "program_status_channel",
            context.getString(R.string.program_status_channel_name),
            NotificationManager.IMPORTANCE_HIGH
        )
        context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        channelCreated = true
    }

    fun showNotification(id: Int, title: String, body: String) {
        val context = TermiusApplication.getAppContext()

        // Skip when the notification permission isn't granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later, the method returns before building anything when
            // POST_NOTIFICATIONS has not been granted.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return
            }
        }

        ensureChannel(context)
        // Formatting characters are stripped from the body once, and the result is reused for both
        // the plain text and the expanded style.
        val strippedMessage = ProgramStatusFormatter.stripFormatChars(body)

        // The title parts are joined with " · ". For example, title "build" and label "web" give
        // "build · web", while an empty label leaves just "build".
        val builder = NotificationCompat.Builder(context, "program_status_channel")
            .setSmallIcon(R.drawable.ic_statusbar)
            .setContentTitle(listOf(ProgramStatusFormatter.stripFormatChars(title), getConnectionLabel(id)).filter { it.isNotEmpty() }.joinToString(" · "))
            .setContentText(strippedMessage)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(strippedMessage)
            )
            .setContentIntent(buildContentIntent(context, id, notificationTag(id)))
            .setAutoCancel(true)

        val notification = builder.build()
        NotificationManagerCompat.from(context)
            .notify(notificationTag(id), notification)
    }
}
