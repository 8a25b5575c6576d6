/*
 * Keeps one ongoing notification per terminal connection, showing its title, program status or
 * user, a host icon and a close action, and alerts when a program enters an active state. Callers
 * reach it through setHostType, updateNotification or the throttled scheduleNotification and
 * requestUpdate, and every path ends in postNotification, which reads the current status, title
 * and credential flows. Concurrent maps keyed by connection id hold the host type, the last
 * notified state, the last post time and any pending delayed runnable. clearState drops all of
 * these and cancels the notification. Delayed posts run on the main looper.
 */
package app.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.drawable.toBitmap
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.SessionStorageService
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.hostinfo.HostIconUtil
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity
import com.torsano.terminal.emulator.TerminalEmulator
import app.terminal.sessions.ProgramStatusFormatter
import app.terminal.sessions.ProgramStatusStore
import app.terminal.sessions.ProgramTitleStore
import app.terminal.sessions.WorkingDirectoryStore
import java.util.concurrent.ConcurrentHashMap

object TerminalNotifier {

    private val mainHandler = Handler(Looper.getMainLooper())
    // Host type by connection id, used for the notification's large icon.
    private val hostTypes = ConcurrentHashMap<Int, HostIconUtil.OsModelType>()
    // Last notified program state per connection — used to alert only when the state changes.
    private val statusStates = ConcurrentHashMap<Int, Int>()
    // Last notification post time per connection — used to enforce the 500ms throttle.
    private val lastPostTimes = ConcurrentHashMap<Int, Long>()
    // Pending delayed update runnables — used to cancel them before an immediate update or on clear.
    private val pendingRunnables = ConcurrentHashMap<Int, Runnable>()

    /**
     * States in this list send the notification to "program_status_channel" and are the only ones
     * that can raise an alert.
     */
    private val activeStates = listOf(3, 4, 2)

    private fun cancelPending(connectionId: Int) {
        // Removing the entry from the map also lets a later scheduleNotification call queue a new
        // runnable through computeIfAbsent.
        pendingRunnables.remove(connectionId)?.let { mainHandler.removeCallbacks(it) }
    }

    private fun buildCloseIntent(context: Context, connectionId: Int, requestCode: Int): PendingIntent {
        val intent = Intent(context, SessionStorageService::class.java)
            .setAction("action_close_chosen_connection")
            .putExtra("connection_close_item", connectionId.toLong())
        // The request code is the connection's notification id. Intent extras do not make
        // PendingIntents distinct, so without it connections would share and overwrite one
        // PendingIntent.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_ONE_SHOT
        return PendingIntent.getService(context, requestCode, intent, flags)
    }

    private fun buildViewIntent(context: Context, connectionId: Int, requestCode: Int): PendingIntent {
        val resultIntent = Intent(context, TerminalActivity::class.java)
        val resultPendingIntent = TaskStackBuilder.create(context).run {
            addNextIntentWithParentStack(resultIntent)
            resultIntent.putExtra("parameter_history", connectionId)
            // Mark the root intent so it opens the chosen connection.
            editIntentAt(0)?.apply {
                action = "VIEW_CHOSEN_CONNECTIONS"
                putExtra("active_connection_item", connectionId.toLong())
            }
            // The notification id plus one keeps this activity PendingIntent apart from other
            // PendingIntents built for the same notification id.
            getPendingIntent(
                requestCode + 1,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT,
            )
        }
        return resultPendingIntent
    }

    private fun loadHostIcon(context: Context, connectionId: Int): Bitmap? {
        // With no stored host type this returns null, and postNotification then posts nothing. A
        // host type must therefore be set through setHostType before any notification appears.
        val hostType = hostTypes[connectionId] ?: return null
        val provider = HostIconUtil.getOsIcon(hostType) ?: HostIconUtil.DEFAULT_ICON
        val drawable = provider.getDrawable(context) ?: return null
        return drawable.toBitmap()
    }

    private fun buildSubtitle(
        context: Context,
        connection: ActiveConnection,
        programStatus: TerminalEmulator.ProgramStatus?,
    ): String = when {
        programStatus != null -> ProgramStatusFormatter.getStatusText(context, programStatus)
        // The subtitle uses the program status text first, then the SSH user, and otherwise the
        // name of the connection type's enum constant.
        connection.type == ConnectionType.ssh && connection.sshProperties?.user != null -> connection.sshProperties!!.user!!
        else -> connection.type.name
    }

    private fun buildTitle(connection: ActiveConnection, connectionId: Int): String {
        val title: String? = ProgramTitleStore.titleFlow.value.getTitle(connectionId)
        // The title uses the program title from the title flow first, then a non-blank alias, then
        // the host, and finally an empty string.
        return title ?: connection.alias?.takeIf { !it.isBlank() }
            ?: (connection.host ?: "")
    }

    /**
     * The id depends on the type name and the connection id; for example, type ssh with id 3
     * hashes "ssh3". clearState rebuilds it from the active connection, so it can only cancel
     * while that connection is still found.
     */
    private fun notificationId(connection: ActiveConnection, connectionId: Int): Int = "${connection.type.name}$connectionId".hashCode()

    private fun postNotification(connectionId: Int, ignoreHasShownStatusNotification: Boolean) {
        val context = TermiusApplication.getAppContext()
        // The method returns silently once the connection is gone or no icon can be produced, and
        // in both cases the post time is left unchanged.
        val connection = SessionManager.getInstance().getActiveConnection(connectionId) ?: return
        val icon = loadHostIcon(context, connectionId) ?: return

        val program = ProgramStatusStore.statesFlow.value[connectionId]
        val state = ProgramStatusFormatter.findPriorityStatus(program ?: emptyMap())

        // prevState receives the value stored before this call. When there is no status the entry
        // is removed, so the next active state counts as new.
        val prevState = if (state == null) statusStates.remove(connectionId) else statusStates.put(connectionId, state.state)

        val isActiveState = state != null && state.state in activeStates
        // Alert only when an active state is new or changed, and not on silent updates.
        val shouldAlert = isActiveState && !ignoreHasShownStatusNotification && prevState != state?.state

        val notificationId = notificationId(connection, connectionId)

        // Active states post on the program-status channel and all other states on
        // "terminals_channel", under the same notification id.
        val builder = NotificationCompat.Builder(context, if (isActiveState) "program_status_channel" else "terminals_channel")
            .setSmallIcon(R.drawable.ic_statusbar)
            .setLargeIcon(icon)
            .setContentTitle(buildTitle(connection, connectionId))
            .setContentText(buildSubtitle(context, connection, state))
            .setContentIntent(buildViewIntent(context, connectionId, notificationId))
            .addAction(
                NotificationCompat.Action.Builder(
                    R.drawable.ic_close,
                    context.getString(R.string.close),
                    buildCloseIntent(context, connectionId, notificationId),
                ).build(),
            )
            .setOngoing(true)
            .setShowWhen(true)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(buildSubtitle(context, connection, state)),
            )
            .setOnlyAlertOnce(!shouldAlert)
            .setAutoCancel(false)
            .setSilent(!shouldAlert)
            .setPriority(if (isActiveState) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_MIN)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        // When the directory flow holds an entry for this connection, its normalized path is passed
        // to the builder.
        WorkingDirectoryStore.getDirectoriesFlow().value[connectionId]?.let {
            builder.setSubText(WorkingDirectoryStore.normalizePath(it))
        }

        // This call creates only "program_status_channel"; nothing here creates
        // "terminals_channel".
        DesktopNotifier.ensureChannel(context)
        // The post time is recorded just before notify, and scheduleNotification measures its 500
        // ms throttle from it.
        lastPostTimes[connectionId] = System.currentTimeMillis()

        context.getSystemService(NotificationManager::class.java)?.notify(notificationId, builder.build())
    }

    fun clearState(connectionId: Int) {
        // Pending work is cancelled first so that a queued runnable cannot post the notification
        // again after the state is cleared.
        cancelPending(connectionId)
        hostTypes.remove(connectionId)
        statusStates.remove(connectionId)
        lastPostTimes.remove(connectionId)
        SessionManager.getInstance().getActiveConnection(connectionId)?.let { connection ->
            NotificationManagerCompat.from(TermiusApplication.getAppContext()).cancel(notificationId(connection, connectionId))
        }
    }

    /**
     * Cancel any pending update for [connectionId] and post the notification immediately.
     *
     * @param ignoreHasShownStatusNotification if true, suppresses the heads-up alert.
     */
    fun updateNotification(connectionId: Int, ignoreHasShownStatusNotification: Boolean = false) {
        cancelPending(connectionId)
        postNotification(connectionId, ignoreHasShownStatusNotification)
    }

    /**
     * Request a notification update, throttled to one post per 500ms.
     */
    fun requestUpdate(connectionId: Int) {
        // This always passes the default false, so an update requested here may still alert.
        scheduleNotification(connectionId)
    }

    /**
     * Schedule a notification update, but coalesce so no second post fires until
     * at least 500ms after the last one.
     */
    fun scheduleNotification(connectionId: Int, ignoreHasShownStatusNotification: Boolean = false) {
        val lastPost = lastPostTimes[connectionId]
        // Examples: a last post 200 ms ago gives a delay of 300 ms, a post 700 ms ago is coerced
        // to 0, and a connection that has never posted gives 0.
        val delay = lastPost?.let { (500L - (System.currentTimeMillis() - it)).coerceAtLeast(0L) }
            ?: 0L
        if (delay <= 0L) {
            updateNotification(connectionId, ignoreHasShownStatusNotification)
            return
        }
        // computeIfAbsent coalesces calls. While a runnable is pending, later calls add nothing,
        // and the pending runnable keeps the silent flag from the first call.
        pendingRunnables.computeIfAbsent(connectionId) {
            Runnable { runPendingUpdate(connectionId, ignoreHasShownStatusNotification) }.also {
                mainHandler.postDelayed(it, delay)
            }
        }
    }

    private fun runPendingUpdate(connectionId: Int, ignoreHasShownStatusNotification: Boolean) {
        // The entry is removed before posting so that a call made during or after this post can
        // schedule again.
        pendingRunnables.remove(connectionId)
        postNotification(connectionId, ignoreHasShownStatusNotification)
    }

    /**
     * Set the host type for [connectionId]. The host icon is loaded and a notification
     * is posted immediately.
     */
    fun setHostType(connectionId: Int, hostType: HostIconUtil.OsModelType?) {
        // A null host type keeps any previously stored type, but the notification is still posted
        // immediately.
        hostType?.let { hostTypes[connectionId] = it }
        updateNotification(connectionId)
    }
}
