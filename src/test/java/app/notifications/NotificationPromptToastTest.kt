/*
 * A connection opened while notifications are off queues the prompt, the host shows the
 * toast; dismissing it stores the prompt as shown and hides it; enabling also opens the app's
 * notification settings.
 */
package app.notifications

import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.notification.NotificationPromptManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class NotificationPromptToastTest {

    @get:Rule
    val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun queuePrompt(connectionId: Int) {
        // The manager is a process-wide object that the sandbox keeps across test classes while
        // the clock restarts; an earlier test's last-check time would drop this request in the
        // 500 ms debounce, so it goes back to its fresh-process value.
        NotificationPromptManager::class.java.getDeclaredField("lastPromptCheckMillis")
            .apply { isAccessible = true }.setLong(null, 0L)
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        NotificationPromptManager.setPromptShown(false)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        NotificationPromptManager.requestPermission(connectionId)
    }

    @Test
    fun toastShowsForAPendingRequestAndItsButtonsCloseIt() {
        NotificationPromptManager.clearPendingRequest()
        compose.setContent { NotificationPromptHost() }
        compose.onNodeWithText("Enable notifications").assertDoesNotExist()

        queuePrompt(3)
        compose.onNodeWithContentDescription("Dismiss").performClick()
        compose.onNodeWithText("Enable notifications").assertDoesNotExist()
        assertTrue(NotificationPromptManager.isPromptShown())
        assertNull(NotificationPromptManager.pendingRequestFlow.value)

        queuePrompt(4)
        compose.onNodeWithText("Enable notifications").performClick()
        compose.onNodeWithText("Enable notifications").assertDoesNotExist()
        val opened = shadowOf(android.app.Application::class.java.cast(context)).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.action)
        assertTrue(NotificationPromptManager.isPromptShown())
    }
}
