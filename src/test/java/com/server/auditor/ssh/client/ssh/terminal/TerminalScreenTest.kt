/*
 * The launcher's tab bar. A saved host picked in the new connection dialog goes through the
 * connection flow (headed by the host's name, confirming the unknown host key, which is then
 * known) and opens a terminal tab over SSH to the local test server, with its TerminalView page;
 * then the tab rules the view model keeps: selecting follows the tab, a tab that goes away hands
 * the selection to the last one, rename names the tab and keeps the program title from overriding
 * it, close ends the tab; a colour scheme chosen for a tab is kept on its connection and repaints
 * its emulator; in the rail layout the bell follows the stored trial bell.
 */
package com.server.auditor.ssh.client.ssh.terminal

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import app.di.AppDatabaseAccess
import app.sync2.TrialBellPreferences
import app.terminal.sessions.ProgramTitleStore
import app.terminal.sessions.SessionRegistry
import app.terminal.sessions.TerminalConnectionHolder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel
import com.server.auditor.ssh.client.widget.ScrollableViewPager
import com.valmenex.terminal.transport.common.base.SessionTransport
import com.valmenex.terminal.view.TerminalView
import com.valmenex.torsano.libtermius.wrappers.SelectedConnectionTab
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.awaitFingerprintStep
import com.valmenex.torsano.libtermius.wrappers.savedTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import terminal.TerminalSession
import terminal.TransportSessionTest

@RunWith(RobolectricTestRunner::class)
class TerminalScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<TerminalActivity>()

    private val helper get() = SessionManager.getInstance().terminalSessionHelper

    @After
    fun closeSessions() {
        val ids = SessionRegistry.getHolderIds()
        val transports = ids.mapNotNull { SessionRegistry.getHolder(it)?.terminalSession?.transport as? SessionTransport }
        // No live shell of this class reaches the next one.
        helper.disconnectAllTerminalSessions()
        compose.waitUntil(30_000) { transports.none { it.isConnected } }
        ids.forEach { helper.removeTerminalSession(it, true) }
    }

    private fun viewModel(): HomeScreenViewModel {
        var model: HomeScreenViewModel? = null
        compose.activityRule.scenario.onActivity { activity ->
            model = androidx.lifecycle.ViewModelProvider(activity)[HomeScreenViewModel::class.java]
        }
        return model!!
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitForIdle()
    }

    /** A terminal tab without a session behind it, named after its connection. */
    private fun openTab(id: Int, name: String) {
        SessionRegistry.setHolder(id, TerminalConnectionHolder().apply { connection = ActiveConnection().apply { alias = name } })
        helper.notifyConnectionsChanged()
        idle()
    }

    private fun titles(model: HomeScreenViewModel) = model.connectionTabBarItems.value.map { it.title }

    @Test
    fun savedHostFromTheNewConnectionDialogOpensATerminalTab() {
        val db = AppDatabaseAccess.getInstance()
        val hostId = savedTestHost()

        val model = viewModel()
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("test box").performClick()
        // The local server's key is new: the connection flow asks to confirm its fingerprint.
        val fingerprint = compose.awaitFingerprintStep()
        val header = fingerprint.rootView.findViewById<TextView>(R.id.host_header)
        assertEquals("Current host test box", header.text.toString())
        fingerprint.findViewById<Button>(R.id.continue_button).performClick()
        // The tab is named after the host until the remote shell sets a title of its own.
        compose.waitUntil(30_000) {
            model.connectionTabBarItems.value.singleOrNull()
                ?.let { compose.onAllNodesWithText(it.title).fetchSemanticsNodes().isNotEmpty() } == true
        }

        val pager = compose.activity.findViewById<ScrollableViewPager>(R.id.terminal_view_pager)
        assertEquals(1, pager.adapter!!.count)
        val page = pager.getChildAt(0) as TerminalView
        val sessionId = SessionRegistry.getHolderIds().single()
        assertTrue(page.session === SessionRegistry.getHolder(sessionId)!!.terminalSession)
        assertEquals(hostId, SessionRegistry.getHolder(sessionId)!!.connection!!.hostId)
        // The confirmed key is stored on the connection's thread once the answer reaches it.
        compose.waitUntil(30_000) { db.knownHostsDBAdapter.getItemListWhichNotDeleted().size == 1 }
    }

    @Test
    fun selectionFollowsTheTabAndFallsToTheLastTabWhenItsTabGoesAway() {
        val model = viewModel()
        openTab(901, "one")
        openTab(902, "two")
        openTab(903, "three")

        model.updateSelectedTab(SelectedConnectionTab.ConnectionTabSelected(902))
        idle()
        assertEquals(1, model.selectedConnectionStyle.value.selectedPosition)
        assertEquals(1, compose.activity.findViewById<ScrollableViewPager>(R.id.terminal_view_pager).currentItem)

        model.onCloseTabClick(TypedSessionId.Terminal(902))
        idle()
        assertEquals(listOf("one", "three"), titles(model))
        assertEquals(1, model.selectedConnectionStyle.value.selectedPosition)
        assertEquals(TypedSessionId.Terminal(903), model.selectedConnectionStyle.value.selectedConnectionStyle?.typedSessionId)
    }

    @Test
    fun renamedTabKeepsItsNameOverTheProgramTitle() {
        val model = viewModel()
        openTab(911, "box")
        ProgramTitleStore.setTitle(911, "vim")
        idle()
        assertEquals(listOf("vim"), titles(model))

        model.onRenameTabClick(TypedSessionId.Terminal(911))
        assertEquals("vim", model.showRenameConnectionDialog.value?.currentName)
        model.renameConnection(TypedSessionId.Terminal(911), "prod")
        idle()
        assertEquals(null, model.showRenameConnectionDialog.value)
        assertEquals("prod", SessionRegistry.getHolder(911)!!.connection!!.alias)
        assertEquals(listOf("prod"), titles(model))
        ProgramTitleStore.removeTitle(911)
    }

    @Test
    fun closeFromTheTabMenuEndsTheTab() {
        val model = viewModel()
        openTab(921, "scratch")
        compose.onNodeWithText("scratch").performTouchInput { longClick() }
        compose.onNodeWithText("Close").performClick()
        idle()
        assertTrue(titles(model).isEmpty())
        assertEquals(null, SessionRegistry.getHolder(921))
    }

    @Test
    fun chosenColourSchemeIsKeptOnTheConnectionAndPaintsTheEmulator() {
        val model = viewModel()
        val session = TerminalSession(10, 40, 0, 0, TransportSessionTest.LoopTransport(), null)
        val connection = ActiveConnection().apply { alias = "box" }
        SessionRegistry.setHolder(931, TerminalConnectionHolder().apply { this.connection = connection; addSession(session) })
        helper.notifyConnectionsChanged()
        idle()

        model.onColorSchemeSelected(TypedSessionId.Terminal(931), "Default")
        idle()
        assertEquals("Default", connection.colorScheme)
        assertEquals("Default", session.terminalEmulator.colorScheme.name)
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun railBellFollowsTheStoredTrialBell() {
        val bell = TrialBellPreferences(app.helpers.KeyValueRepository(TermiusStorage.getInstance().insensitiveKeyValueRepository))
        val shows = { text: String -> compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() } }
        shows(BELL)
        bell.setShowBell(true)
        shows(NEW_BELL)
        compose.onNodeWithText(NEW_BELL).performClick()
        shows(BELL)
        bell.setShowBell(null)
        bell.setShowBell(true)
        shows(NEW_BELL)
        bell.setShowBell(null)
        shows(BELL)
    }

    private companion object {
        const val BELL = "\uD83D\uDD14"
        const val NEW_BELL = "\uD83D\uDD14\u2022"
    }
}
