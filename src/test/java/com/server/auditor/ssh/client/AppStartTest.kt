/*
 * Starts the app the way a launcher does, through its manifest: the Application class, then the
 * launcher activity with the views the terminal screen's tab bar host looks up.
 */
package com.server.auditor.ssh.client

import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherStartsTheTerminalScreen() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        assertTrue(app is TermiusApplication)
        assertEquals(app, TermiusApplication.getAppContext())
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(TerminalActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(TerminalActivity::class.java, launch).setup().visible().get()
        listOf(
            R.id.compose_terminal_tab_layout, R.id.terminal_view_pager, R.id.top_pager_gap,
            R.id.extended_keyboard_panel, R.id.ai_popup_layout, R.id.tablet_side_panel,
        ).forEach { assertNotNull(activity.findViewById<View>(it)) }
    }
}
