/*
 * A terminal session's card shows its title, the program status badge and text, a tap opens the
 * session, the toggle and a tap on a selected card select, and the close button closes it.
 */
package connections.presentation

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.performClick
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.connection.ui.ProgramStatusUi
import app.hosts.HostIcon
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.ConnectionItemUi
import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Renders one selectable connection cell with Compose under Robolectric and drives it like a user.
 * Each callback appends to an events list, so the order of the calls can be checked at the end.
 * The card is built for terminal session id 5 with a program status whose strings "Failed" and
 * "exit 2" must show. Taps must route to open, select and close. Selection lives in Compose state,
 * so flipping it partway through recomposes the card and changes what a tap on the title does.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectionCardTest {

    @get:Rule
    val compose = createComposeRule()

    @Test
    fun cardShowsStatusAndRoutesTapsSelectionAndClose() {
        val id = TypedSessionId.Terminal(5)
        val item = ConnectionItemUi(
            id, "web-1", HostIcon(android.R.drawable.ic_menu_info_details),
            Color.Blue, Color.White, Color.Black, Color.Green, Color.Red, Color.Yellow,
        )
        // Only "Failed" and "exit 2" from these arguments are looked up on screen below.
        val status = ProgramStatusUi(3, "make", "Failed", "", "exit 2", true, 0)
        val events = mutableListOf<String>()
        // This is delegated Compose state, so assigning it from the test body later recomposes the
        // cell with isSelected true.
        var selected by mutableStateOf(false)
        compose.setContent {
            SelectableAgentConnectionsListCell(
                itemData = item, isSelected = selected, isHovered = false,
                onClickAction = { events += "open ${it.sessionId}" },
                onCloseClick = { events += "close ${it.sessionId}" },
                onSelectAction = { events += "select ${it.sessionId}" },
                label = status,
            )
        }

        compose.onNodeWithText("web-1").assertExists()
        compose.onNodeWithText("Failed").assertExists()
        compose.onNodeWithText("exit 2").assertExists()
        // This counts the nodes rather than just checking one exists, so a second "Terminal" text
        // anywhere on the card fails the test.
        compose.onAllNodesWithText("Terminal").assertCountEquals(1)

        compose.onNodeWithText("web-1").performClick()
        // Takes the first three clickable nodes in tree order and destructures them. The first is
        // ignored, the second is treated as the selection toggle and the third as the close
        // button. Adding or reordering clickable elements in the cell changes which node each name
        // refers to.
        val (_, toggle, close) = List(3) { compose.onAllNodes(hasClickAction())[it] }
        toggle.performClick()
        close.performClick()
        // With selected true, the same title tap is expected to give a select event instead of
        // open, as the fourth entry below shows.
        selected = true
        compose.onNodeWithText("web-1").performClick()
        compose.waitForIdle()
        // The expected list mirrors the four clicks in order, and each entry carries the session
        // id 5 passed through the callbacks.
        assertEquals(listOf("open 5", "select 5", "close 5", "select 5"), events)
    }
}
