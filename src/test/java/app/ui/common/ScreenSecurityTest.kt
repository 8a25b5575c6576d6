/*
 * J4 screen security: with the setting on, the composable marks the activity's window secure and
 * clears the mark when it leaves the composition.
 */
package app.ui.common

import android.os.Looper
import android.view.WindowManager
import androidx.activity.compose.setContent
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreenSecurityTest {
    @Test
    fun secureFlagFollowsTheSettingWhileComposed() {
        TermiusStorage.getInstance().insensitiveKeyValueRepository.edit().putBoolean("screen_security_enabled", true).apply()
        val activity = Robolectric.buildActivity(TerminalActivity::class.java).setup().get()
        fun secure() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE
        activity.setContent { ApplyScreenSecurityFlag() }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE, secure())
        activity.setContent { }
        // The new content is composed on the next frame, which comes once the clock moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0, secure())
    }
}
