/*
 * The session notification's VIEW_CHOSEN_CONNECTIONS intent opens the terminal screen with the
 * connections screen over it: it lists the open session by title with its chosen connection
 * selected, the card toggles the selection, the action bar's close ends the selected session and
 * the empty state shows; a tap on a card turns the terminal screen to that session's tab.
 */
package com.server.auditor.ssh.client.fragments.terminals

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.terminal.sessions.SessionRegistry
import app.terminal.sessions.TerminalConnectionHolder
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity
import com.server.auditor.ssh.client.widget.ScrollableViewPager
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The compose rule is empty because ActivityScenario launches the activity itself. The rule only
 * finds the compose hierarchies that activity shows.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectionsScreenTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * As a getter, this reads the SessionManager instance again on every use.
     */
    private val helper get() = SessionManager.getInstance().terminalSessionHelper

    @After
    fun closeSessions() {
        // Every registered holder is removed so that sessions from one test do not show in the
        // next.
        SessionRegistry.getHolderIds().forEach { helper.removeTerminalSession(it, true) }
    }

    private fun openSession(id: Int, name: String) {
        // The holder carries only a connection with an alias, which the screen shows as the card's
        // title. notifyConnectionsChanged tells the helper's listeners about the new session.
        SessionRegistry.setHolder(id, TerminalConnectionHolder().apply { connection = ActiveConnection().apply { alias = name } })
        helper.notifyConnectionsChanged()
    }

    /**
     * The session id is put into the intent as a Long under "active_connection_item", next to the
     * VIEW_CHOSEN_CONNECTIONS action.
     */
    private fun launchFromNotification(id: Int): ActivityScenario<TerminalActivity> = ActivityScenario.launch(
        Intent(ApplicationProvider.getApplicationContext(), TerminalActivity::class.java)
            .setAction("VIEW_CHOSEN_CONNECTIONS")
            .putExtra("active_connection_item", id.toLong())
    )

    /**
     * A card is matched only inside a dialog, so the same title elsewhere on screen is not picked
     * up.
     */
    private fun card(title: String) = compose.onNode(hasText(title) and hasAnyAncestor(isDialog()))

    @Test
    fun notificationOpensTheScreenThatClosesTheSelectedSession() {
        openSession(7, "box")
        launchFromNotification(7)
        // The notification's session starts selected, which shows as the header "1 selected".
        compose.onNodeWithText("1 selected").assertExists()
        // The first long click clears the selection and the header falls back to "Connections".
        // The second long click selects the card again, so Close acts on it.
        card("box").performTouchInput { longClick() }
        compose.onNodeWithText("Connections").assertExists()
        card("box").performTouchInput { longClick() }

        compose.onNodeWithText("Close").performClick()
        compose.waitForIdle()
        assertNull(SessionRegistry.getHolder(7))
        compose.onNodeWithText("No open sessions").assertExists()
        card("box").assertDoesNotExist()
    }

    @Test
    fun tapOnACardOpensItsSession() {
        openSession(8, "one")
        openSession(9, "two")
        // The screen is launched for session 9, but the card for session 8 is tapped. Index 0
        // assumes that "one", registered first, has the pager's first page.
        val scenario = launchFromNotification(9)
        card("one").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Connections").assertDoesNotExist()
        scenario.onActivity {
            assertEquals(0, it.findViewById<ScrollableViewPager>(R.id.terminal_view_pager).currentItem)
        }
    }
}
