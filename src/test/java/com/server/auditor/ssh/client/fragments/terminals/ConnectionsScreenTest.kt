/*
 * F6: the connections screen lists the terminal sessions the session manager has open, offers
 * close for a selected one, and closing it ends the session and leaves the screen empty.
 */
package com.server.auditor.ssh.client.fragments.terminals

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.connection.ui.SessionTab
import app.terminal.sessions.SessionRegistry
import app.terminal.sessions.TerminalConnectionHolder
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.navigation.ui.compose.ActionModeState
import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import emptystate.EmptyScreenState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConnectionsScreenTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun listsAnOpenSessionAndClosesIt() {
        val model = ConnectionsScreenViewModel(ApplicationProvider.getApplicationContext<Application>())
        val collectors = CoroutineScope(Dispatchers.Main)
        collectors.launch { model.activeConnections.collect {} }
        collectors.launch { model.emptyScreenStateFlow.collect {} }
        SessionRegistry.setHolder(7, TerminalConnectionHolder().apply { connection = ActiveConnection().apply { alias = "box" } })
        SessionManager.getInstance().terminalSessionHelper.notifyConnectionsChanged()
        idle()

        val tab = model.activeConnections.value.single() as SessionTab.TerminalConnection
        assertEquals("box", tab.connectionStyle.title)
        model.onSelectConnectionId(TypedSessionId.Terminal(7))
        idle()
        val actions = (model.actionMode.value as ActionModeState.Active).actions.map { it.id }
        assertTrue(-1414504400 in actions)

        model.onActionItemClick(-1414504400)
        idle()
        assertNull(SessionRegistry.getHolder(7))
        assertTrue(model.activeConnections.value.isEmpty())
        assertTrue(model.emptyScreenStateFlow.value is EmptyScreenState.Empty)
        assertEquals(ActionModeState.Hidden, model.actionMode.value)
        collectors.coroutineContext[kotlinx.coroutines.Job]?.cancel()
    }
}
