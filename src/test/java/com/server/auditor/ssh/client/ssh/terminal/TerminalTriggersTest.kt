/*
 * The terminal screen's triggers. A tap on a URL printed in a tab connected to the local test
 * server shows it in the links popup, whose long press copies it; the History and Snippet keys open
 * their popups, which paste and run in the focused tab; the Paste password key types the host's
 * saved password and the SFTP key opens the host in a new SFTP tab.
 */
package com.server.auditor.ssh.client.ssh.terminal

import android.content.ClipboardManager
import android.content.Context
import android.view.MotionEvent
import android.widget.Button
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import app.di.AppDatabaseAccess
import app.terminal.sessions.SessionRegistry
import app.terminal.sessions.TerminalConnectionHolder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.widget.ScrollableViewPager
import com.valmenex.terminal.view.TerminalView
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.awaitFingerprintStep
import com.valmenex.torsano.libtermius.wrappers.savedTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import terminal.TerminalSession
import terminal.TransportSessionTest

/**
 * The session manager singleton is shared with the running app; the teardown disconnects SFTP and
 * terminal sessions, then removes every holder still registered, so no test sees another's tabs.
 */
@RunWith(RobolectricTestRunner::class)
class TerminalTriggersTest {

    @get:Rule
    val compose = createAndroidComposeRule<TerminalActivity>()

    private val sm = SessionManager.getInstance()

    @After
    fun closeSessions() {
        sm.sftpSessionHelper.disconnectAllSftpSessions("")
        sm.terminalSessionHelper.disconnectAllTerminalSessions()
        SessionRegistry.getHolderIds().forEach { sm.terminalSessionHelper.removeTerminalSession(it, true) }
    }

    /** A tab on the saved local server through "+" and the connection flow; returns its page. */
    private fun connectTestBox(): TerminalView {
        // The stored test host is the one the dialog lists as "test box"; its key is new to the
        // app, so the connection flow stops at the fingerprint step until Continue is pressed.
        savedTestHost()
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("test box").performClick()
        val fingerprint = compose.awaitFingerprintStep()
        fingerprint.findViewById<Button>(R.id.continue_button).performClick()
        // The first wait only proves a holder exists; the second waits for the remote shell to
        // draw something, so the caller does not type before the shell is ready.
        compose.waitUntil(30_000) { SessionRegistry.getHolderIds().isNotEmpty() }
        val page = compose.activity.findViewById<ScrollableViewPager>(R.id.terminal_view_pager).getChildAt(0) as TerminalView
        compose.waitUntil(30_000) { page.session!!.terminalEmulator.screenText.isNotBlank() }
        return page
    }

    private fun awaitText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun tapOnAPrintedUrlShowsItInTheLinksPopupWhichCopiesIt() {
        val page = connectTestBox()
        // \r acts as Enter for the shell; the doubled backslash reaches printf as backslash-n,
        // which printf turns into a newline.
        page.session!!.sendText("printf 'see https://example.org/x and /tmp\\n'\r")
        val screen = page.session!!.terminalEmulator
        // The printed row, not the command's echo: it starts a row.
        var at = -1
        compose.waitUntil(30_000) {
            val text = screen.screenText
            // screenText runs the rows together, each padded to the width, so an index divided by
            // columns gives the row and the remainder gives the column. Only a match at column 0
            // is kept, because the echoed command starts after the prompt and with printf; for
            // example, with 80 columns a match at 160 is row 2, column 0.
            at = Regex("see https").findAll(text).map { it.range.first }.firstOrNull { it % screen.columns == 0 } ?: -1
            at >= 0
        }
        // "see " fills columns 0 to 3, so column 6 falls inside the URL, and adding 0.5 aims at
        // the centre of the cell; with a 10 by 20 pixel cell and a match at 160, the tap lands at
        // x 65, y 50.
        val x = (at % screen.columns + 6.5f) * page.metrics.cellWidth
        val y = (at / screen.columns + 0.5f) * page.metrics.cellHeight
        // A down and an up at the same point, 10 ms apart, make a short tap rather than a long
        // press or a drag.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        page.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))

        awaitText("https://example.org/x")
        compose.onNodeWithText("https://example.org/x").performTouchInput { longClick() }
        // The clipboard is polled because the copy from the long press may land after
        // performTouchInput returns.
        val clipboard = compose.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        compose.waitUntil(30_000) { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == "https://example.org/x" }
    }

    @Test
    fun historyAndSnippetKeysOpenPopupsThatPasteAndRunInTheFocusedTab() {
        // The snippet is stored before the tab opens, so the Snippet popup can list "disk" when it
        // loads.
        AppDatabaseAccess.getInstance().snippetDBAdapter.add(SnippetDBModel("disk", "df -h"))
        // The transport is built with "uptime", which the History popup is then expected to list;
        // its sent buffer collects everything the session writes.
        val transport = TransportSessionTest.LoopTransport(listOf("uptime"))
        val session = TerminalSession(10, 40, 0, 0, transport, null)
        // onConnected is called by hand, so the session counts as connected without a server.
        transport.listener!!.onConnected()
        SessionRegistry.setHolder(941, TerminalConnectionHolder().apply { connection = ActiveConnection(); addSession(session) })
        sm.terminalSessionHelper.notifyConnectionsChanged()
        compose.waitForIdle()

        compose.onNodeWithText("History").performClick()
        awaitText("uptime")
        // Picking the history entry pastes "uptime" without Enter, and Run writes "df -h" followed
        // by \r, so the buffer must read exactly "uptimedf -h\r": the order and the single \r show
        // one item was pasted and the other run.
        compose.onNodeWithText("uptime").performClick()
        compose.onNodeWithText("Snippet").performClick()
        awaitText("disk")
        compose.onNodeWithText("Run").performClick()
        compose.waitUntil(30_000) { transport.sent.toString() == "uptimedf -h\r" }
    }

    @Test
    fun pastePasswordKeyTypesTheSavedPasswordAndSftpKeyOpensTheHostInAnSftpTab() {
        val page = connectTestBox()
        compose.onNodeWithContentDescription("Paste password").performClick()
        // The wait passes once "secret" appears on the screen, meaning the saved password was sent
        // into the tab and echoed back by the shell.
        compose.waitUntil(30_000) { page.session!!.terminalEmulator.screenText.contains("secret") }

        compose.onNodeWithContentDescription("SFTP").performClick()
        // The SFTP tab is registered as a state holder; the single calls on both sides make the
        // test fail if more than one tab of either kind exists, and the host ids must match.
        compose.waitUntil(30_000) { SessionRegistry.getStateHolderIds().isNotEmpty() }
        val hostId = SessionRegistry.getHolder(SessionRegistry.getHolderIds().single())!!.connection!!.hostId
        assertEquals(hostId, SessionRegistry.getStateHolder(SessionRegistry.getStateHolderIds().single())!!.connection!!.hostId)
    }
}
