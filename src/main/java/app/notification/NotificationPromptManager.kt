/*
 * Decides whether to queue a notification-permission prompt for a connection, and remembers
 * whether the prompt was shown both in memory for this session and in a persisted boolean
 * preference. requestPermission filters out repeats, then places the connection id in
 * pendingRequest, which observers read through pendingRequestFlow. clearPendingRequest resets the
 * pending value to null.
 */
package app.notification

import android.os.SystemClock
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.session.service.notification.NotificationPermissionHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.di.KeyValueRepository

object NotificationPromptManager {
    private val pendingRequest: MutableStateFlow<Int?> = MutableStateFlow<Int?>(null)
    val pendingRequestFlow: StateFlow<Int?> = pendingRequest.asStateFlow()

    @Volatile
    private var promptShownInSession = false

    /**
     * This is a getter, so every access fetches the repository from the storage singleton again
     * instead of caching it.
     */
    private val preferences: KeyValueRepository
        get() = TermiusStorage.getInstance().getKeyValueRepository()

    fun isPromptShown(): Boolean {
        return preferences.getBoolean(PROMPT_KEY, false)
    }

    fun showPrompt() {
        setPromptShown(true)
    }

    @Volatile
    private var lastPromptCheckMillis = 0L

    fun requestPermission(connectionId: Int) {
        if (promptShownInSession) return
        // Don't queue a second request while one is already pending
        if (pendingRequest.value != null) return
        // Debounce repeated checks
        val now = SystemClock.elapsedRealtime()
        // A call within 500 ms of the last call that got past this point is dropped. The monotonic
        // elapsedRealtime clock keeps wall-clock changes from affecting the window.
        if (now - lastPromptCheckMillis < 500L) return
        lastPromptCheckMillis = now

        if (isPromptShown()) {
            // Copies the persisted flag into memory so that later calls return at the first check
            // without reading preferences.
            promptShownInSession = true
            return
        }
        val context = TermiusApplication.getAppContext()
        // A connection id is queued only when notifications on this channel are disabled.
        if (!NotificationPermissionHelper.areChannelNotificationsEnabled(context, "program_status_channel")) {
            pendingRequest.compareAndSet(null, connectionId)
        }
    }

    fun emitPendingRequest(connectionId: Int) {
        pendingRequest.compareAndSet(null, connectionId)
    }

    fun clearPendingRequest() {
        pendingRequest.value = null
    }

    fun setPromptShown(value: Boolean) {
        // Updates the in-memory flag as well as the stored one, so a reset to false reopens
        // requestPermission at once.
        promptShownInSession = value
        preferences.edit().putBoolean(PROMPT_KEY, value).apply()
    }

    private const val PROMPT_KEY = "key_is_notification_prompt_shown"
}
