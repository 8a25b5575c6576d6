/*
 * The port forwarding screen, opened from the launcher's new connection dialog, against the
 * local test SSH server saved as a host: a Local rule saved through the form and started forwards
 * its bound port to the server; the session notification's connections screen lists a started
 * rule, and its close frees the port; an empty port is refused on its field; leaving an edited form
 * asks to discard it (an unedited one just closes); a start with a wrong password shows its message
 * and registers nothing.
 */
package app.portforward.ui

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import app.di.AppDatabaseAccess
import app.terminal.sessions.SessionRegistry
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity
import com.valmenex.torsano.libtermius.wrappers.LocalSshServer
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.savedTestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import storage.DbWriter
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket

/**
 * Drives the port forwarding screen through Compose inside TerminalActivity, against a local SSH
 * server and a host saved in the database. Rules are either filled in through the form or written
 * straight with DbWriter, then started from the screen. The tests watch SessionRegistry's count of
 * forwarding sessions and whether the forwarded port can be bound again. closeRules runs after
 * every test, so no started session carries its port or its count into the next test.
 */
@RunWith(RobolectricTestRunner::class)
class PortForwardingScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<TerminalActivity>()

    /**
     * Binding to port 0 lets the system pick a free port, and the socket is closed at once so a
     * rule can bind that port later. Each test instance gets its own port.
     */
    private val port = ServerSocket(0).use { it.localPort }

    @After
    fun closeRules() {
        // Runs after each test, passed or failed, and disconnects every forwarding rule.
        SessionManager.getInstance().portForwardingSessionHelper.disconnectAllPFRules("")
    }

    private fun openScreen() {
        // The launcher's "+" opens the new connection dialog, which lists port forwarding as an
        // entry.
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("Port forwarding").performClick()
    }

    /** A new rule's form with the saved test host picked. */
    private fun newRuleOverTestBox() {
        savedTestHost()
        openScreen()
        compose.onNodeWithText("New rule").performClick()
        // Picks the saved test host by its label.
        compose.onNodeWithText("test box").performClick()
    }

    private fun type(field: String, text: String) = compose.onNodeWithText(field).performTextInput(text)

    /** The form is taller than the screen: Save is scrolled to first. */
    private fun save() = compose.onNodeWithText("Save").performScrollTo().performClick()

    private fun savedRule(password: String = LocalSshServer.PASSWORD) = DbWriter.save(
        RuleDBModel(savedTestHost(password), "Local Rule", "127.0.0.1", port, LocalSshServer.HOST, LocalSshServer.port, "to ssh")
    )

    private fun startRule() {
        compose.onNodeWithText("Start").performClick()
        // This wait allows up to 30 seconds for the SSH login before exactly one forwarding
        // session is registered.
        compose.waitUntil(30_000) { SessionRegistry.getPortForwardingSessionsCount() == 1 }
        // A started rule closes the screen.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("New rule").fetchSemanticsNodes().isEmpty() }
    }

    /**
     * A port counts as free when a new server socket can bind it on 127.0.0.1. That socket is
     * closed straight away.
     */
    private fun isFree(port: Int) = runCatching { ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")).close() }.isSuccess

    @Test
    fun ruleSavedAndStartedForwardsItsPort() {
        newRuleOverTestBox()
        type("Bind address", "127.0.0.1")
        type("Port from", "$port")
        type("Destination host", LocalSshServer.HOST)
        type("Port to", "${LocalSshServer.port}")
        save()
        startRule()
        // A connection to the bound port must reach the SSH server through the tunnel, whose first
        // line is its identification string. The 30 second read timeout keeps the test from
        // hanging if nothing arrives.
        val banner = Socket("127.0.0.1", port).use { it.soTimeout = 30_000; it.getInputStream().bufferedReader().readLine() }
        assertTrue(banner, banner.startsWith("SSH-2.0-"))
    }

    @Test
    fun connectionsScreenListsTheRuleAndItsCloseFreesThePort() {
        savedRule()
        openScreen()
        startRule()
        // Launches a second TerminalActivity with the action that opens the chosen connections
        // list.
        val notification = Intent(compose.activity, TerminalActivity::class.java).setAction("VIEW_CHOSEN_CONNECTIONS")
        ActivityScenario.launch<TerminalActivity>(notification).use {
            // Matching only inside a dialog keeps this off any copy of the text on the screen
            // behind it.
            val card = compose.onNode(hasText("to ssh") and hasAnyAncestor(isDialog()))
            card.assertExists()
            compose.onNode(hasText("Local", substring = true) and hasAnyAncestor(isDialog())).assertExists()
            // Long-clicking the card brings up the Close action used next.
            card.performTouchInput { longClick() }
            compose.onNodeWithText("Close").performClick()
            // Both conditions must hold: the session has left the registry and the local port can
            // be bound again.
            compose.waitUntil(30_000) { SessionRegistry.getPortForwardingSessionsCount() == 0 && isFree(port) }
            card.assertDoesNotExist()
        }
    }

    @Test
    fun emptyPortIsRefused() {
        newRuleOverTestBox()
        type("Destination host", LocalSshServer.HOST)
        // Port from is left empty while the destination fields are filled, so the refusal shown
        // below is about the port.
        type("Port to", "22")
        save()
        compose.onNodeWithText("Enter a port from 1 to 65535").assertExists()
        // Nothing is saved when validation fails.
        assertTrue(AppDatabaseAccess.getInstance().pfRulesDBAdapter.itemListWhichNotDeleted.isEmpty())
    }

    @Test
    fun leavingAnEditedFormAsksToDiscard() {
        openScreen()
        compose.onNodeWithText("New rule").performClick()
        // On an unedited form, ✕ closes at once without the discard dialog.
        compose.onNodeWithText("✕").performClick()
        compose.onNodeWithText("Discard changes?").assertDoesNotExist()
        compose.onNodeWithText("New rule").performClick()
        type("Label", "web")
        compose.onNodeWithText("✕").performClick()
        compose.onNodeWithText("Discard changes?").assertExists()
        // Discarding returns to the rule list, which offers New rule again, and saves nothing.
        compose.onNodeWithText("Discard").performClick()
        compose.onNodeWithText("New rule").assertExists()
        assertTrue(AppDatabaseAccess.getInstance().pfRulesDBAdapter.itemListWhichNotDeleted.isEmpty())
    }

    @Test
    fun failedStartShowsItsMessageAndRegistersNothing() {
        // Uses the same rule, but the saved host has a wrong password, so the SSH login fails.
        savedRule(password = "wrong")
        openScreen()
        compose.onNodeWithText("Start").performClick()
        compose.waitUntil(30_000) {
            // Waits for any text mentioning authentication, ignoring case, instead of one fixed
            // message.
            compose.onAllNodesWithText("authentication", substring = true, ignoreCase = true).fetchSemanticsNodes().isNotEmpty()
        }
        assertEquals(0, SessionRegistry.getPortForwardingSessionsCount())
        // A failed start leaves the port unbound.
        assertTrue(isFree(port))
    }
}
