/*
 * The new connection dialog's jobs from the launcher. "New host" opens the host editor, which
 * refuses an empty address, then saves the host the dialog lists with its port and credentials;
 * the recorded connections are listed newest first and one only in the history reconnects; "Local
 * terminal" opens a tab whose shell runs in a pseudo-terminal of the page's size, answers what is
 * typed on the page and ends with its tab; with more saved hosts than the dialog holds, its lower
 * buttons are scrolled to.
 */
package com.server.auditor.ssh.client.ssh.terminal

import android.view.inputmethod.EditorInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import app.di.AppDatabaseAccess
import app.terminal.sessions.SessionRegistry
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HostsSource
import com.server.auditor.ssh.client.widget.ScrollableViewPager
import com.valmenex.terminal.transport.common.base.SessionTransport
import com.valmenex.terminal.view.TerminalView
import com.valmenex.torsano.libtermius.wrappers.CreateHistoryRecordUseCase
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import terminal.TerminalSession

/**
 * Each test gets its own launched TerminalActivity from the compose rule, but SessionRegistry and
 * SessionManager are singletons that outlive it, so a session a test opens stays registered until
 * the teardown below drains it.
 */
@RunWith(RobolectricTestRunner::class)
class NewConnectionDialogTest {

    @get:Rule
    val compose = createAndroidComposeRule<TerminalActivity>()

    /**
     * The transports are collected before disconnecting, while the holders can still be looked up;
     * mapNotNull skips holders with no session or with a transport that is not a SessionTransport,
     * and those are not waited on.
     */
    @After
    fun closeSessions() {
        val transports = SessionRegistry.getHolderIds()
            .mapNotNull { SessionRegistry.getHolder(it)?.terminalSession?.transport as? SessionTransport }
        SessionManager.getInstance().terminalSessionHelper.disconnectAllTerminalSessions()
        // Waits up to 30 seconds until every collected transport reports disconnected and the
        // registry holds no ids, so no shell or tab carries over into the next test.
        compose.waitUntil(30_000) { transports.none { it.isConnected } && SessionRegistry.getHolderIds().isEmpty() }
    }

    /**
     * Yields a session only when exactly one holder is registered and its session is connected;
     * with no holders, several holders, a holder without a session or a session still connecting
     * it returns null, which the waitUntil polls read as "not yet".
     */
    private fun openedSession(): TerminalSession? =
        SessionRegistry.getHolderIds().singleOrNull()?.let { SessionRegistry.getHolder(it)?.terminalSession }
            ?.takeIf { it.isConnected }

    @Test
    fun newHostNeedsAnAddressAndIsThenListedWithItsLogin() {
        val hosts = AppDatabaseAccess.getInstance().hostDBAdapter
        // The count of undeleted hosts before the first save lets the refused save be checked as
        // adding nothing.
        val before = hosts.itemListWhichNotDeleted.size
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("New host").performClick()
        compose.onNodeWithText("Label").performTextInput("build box")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("Enter the host's address").assertExists()
        assertEquals(before, hosts.itemListWhichNotDeleted.size)

        compose.onNodeWithText("Address").performTextInput("build.example")
        // performTextReplacement swaps out whatever text the Port field already holds, where
        // performTextInput would add to it.
        compose.onNodeWithText("Port").performTextReplacement("2222")
        compose.onNodeWithText("Username").performTextInput("deploy")
        compose.onNodeWithText("Password").performTextInput("s3cret")
        compose.onNodeWithText("Save").performClick()
        // Reopening the dialog with "+" must now list the host under its label.
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("build box").assertExists()

        // single throws if no undeleted host, or more than one, has this title, so a second saved
        // copy would also fail here.
        val id = hosts.itemListWhichNotDeleted.single { it.title == "build box" }.idInDatabase
        val connection = HostsSource().connectionOf(id)!!
        assertEquals(listOf("build.example", 2222, "deploy"), listOf(connection.host, connection.safeSshProperties.port, connection.safeSshProperties.user))
        assertEquals("s3cret", HostsSource().savedHost(id)!!.sshIdentity!!.password)
    }

    @Test
    fun recordedConnectionsAreListedNewestFirstAndReconnect() {
        // Both records are written inside runBlocking before the dialog opens; the local
        // connection is recorded second, so it is the newer one.
        runBlocking {
            CreateHistoryRecordUseCase().execute(ActiveConnection().apply { alias = "old box"; host = "old.example" }, null, null)
            CreateHistoryRecordUseCase().execute(HostsSource().localConnection(), null, null)
        }
        compose.onNodeWithText("+").performClick()
        // Top edges are in root coordinates, so a smaller top means higher on screen: Local,
        // recorded later, must sit above "old box".
        val local = compose.onNodeWithText("Local").fetchSemanticsNode().boundsInRoot.top
        assertTrue(local < compose.onNodeWithText("old box").fetchSemanticsNode().boundsInRoot.top)

        compose.onNodeWithText("Local").performClick()
        compose.waitUntil(30_000) { openedSession() != null }
    }

    @Test
    fun localTerminalAnswersTypedTextInThePageSizeAndClosesWithItsTab() {
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("Local terminal").performClick()
        compose.waitUntil(30_000) { openedSession() != null }
        val session = openedSession()!!
        val page = compose.activity.findViewById<ScrollableViewPager>(R.id.terminal_view_pager).getChildAt(0) as TerminalView
        assertTrue(page.session === session)

        // Text goes in through the view's input connection, as a keyboard's would; the backslash
        // keeps Kotlin from reading the dollar sign as a template. echo prints 4 and stty size
        // prints the pseudo-terminal's rows and columns.
        page.onCreateInputConnection(EditorInfo()).commitText("echo \$((2+2)); stty size\n", 1)
        val emulator = session.terminalEmulator
        // The screen's rows run together, each padded with spaces to the width.
        compose.waitUntil(30_000) {
            // Splitting on runs of two or more blanks keeps "24 80" whole, because its single
            // space survives; with a 24 by 80 emulator the pieces must include "4" and "24 80",
            // which shows the shell's terminal matches the page.
            emulator.screenText.split(Regex("\\s{2,}")).containsAll(listOf("4", "${emulator.rows} ${emulator.columns}"))
        }

        // A long press on the tab named Local opens its menu; Close has to both drop the holder
        // and disconnect the session.
        compose.onNodeWithText("Local").performTouchInput { longClick() }
        compose.onNodeWithText("Close").performClick()
        compose.waitUntil(30_000) { SessionRegistry.getHolderIds().isEmpty() && !session.isConnected }
    }

    @Test
    fun variantsBelowManyHostsAreScrolledTo() {
        // Twelve saved hosts push Port forwarding below the dialog's visible area, so
        // performScrollTo has to bring it into view before the click; "New rule" showing up
        // confirms the click reached the button.
        repeat(12) { HostsSource().addHost("box $it", "box$it.example", null, "", "") }
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("Port forwarding").performScrollTo().performClick()
        compose.onNodeWithText("New rule").assertExists()
    }
}
