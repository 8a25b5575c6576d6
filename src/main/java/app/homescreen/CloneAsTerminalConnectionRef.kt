/*
 * Function object bound to a HomeScreenViewModel. Calling it with a session id, either through
 * invoke or through the named method, passes that id unchanged to
 * onCloneAsTerminalConnectionClick.
 */
package app.homescreen

import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel
import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId

internal class CloneAsTerminalConnectionRef(
    private val receiver: HomeScreenViewModel
) : (TypedSessionId) -> Unit {
    fun invokeCloneAsTerminalConnection(sessionId: TypedSessionId): Unit {
        receiver.onCloneAsTerminalConnectionClick(sessionId)
    }

    override operator fun invoke(sessionId: TypedSessionId): Unit = invokeCloneAsTerminalConnection(sessionId)
}
