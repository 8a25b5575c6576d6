/*
 * Screen security: with the setting on, the composable marks the activity's window secure and
 * clears the mark when it leaves the composition.
 */
package app.ui.common

import android.os.Looper
import android.view.View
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
        // Leaving the window disposes the composition at once, whatever frames are due.
        activity.setContentView(View(activity))
        assertEquals(0, secure())
    }
}
