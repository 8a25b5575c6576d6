/*
 * A connection asks for the notification prompt only while the app's notifications are off
 * and the prompt was never shown; once shown (stored), later connections queue nothing.
 */
package app.notification

import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class NotificationPromptManagerTest {

    @Test
    fun requestIsQueuedWhileNotificationsAreOffUntilThePromptIsShown() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        shadowOf(context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // The manager is one object for the whole run: back to a fresh process's state first.
        NotificationPromptManager.clearPendingRequest()
        NotificationPromptManager::class.java.getDeclaredField("lastPromptCheckMillis")
            .apply { isAccessible = true }.setLong(null, 0L)
        NotificationPromptManager.setPromptShown(false)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))

        NotificationPromptManager.requestPermission(7)
        assertEquals(7, NotificationPromptManager.pendingRequestFlow.value)
        // Another connection does not replace the pending one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        NotificationPromptManager.requestPermission(8)
        assertEquals(7, NotificationPromptManager.pendingRequestFlow.value)

        NotificationPromptManager.showPrompt()
        NotificationPromptManager.clearPendingRequest()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        NotificationPromptManager.requestPermission(9)
        assertNull(NotificationPromptManager.pendingRequestFlow.value)
        // A request handed on while none is pending is queued.
        NotificationPromptManager.emitPendingRequest(5)
        assertEquals(5, NotificationPromptManager.pendingRequestFlow.value)
        NotificationPromptManager.clearPendingRequest()
    }
}
