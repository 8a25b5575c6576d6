/*
 * Two-argument callback holding a HomeScreenViewModel. Invoking it with a session id and a new
 * name passes both unchanged to renameConnection, so it fits wherever a (TypedSessionId, String)
 * callback is expected.
 */
package app.homescreen

import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel
import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId

internal class RenameConnectionRef(
    private val receiver: HomeScreenViewModel
) : (TypedSessionId, String) -> Unit {
    fun invokeRenameConnection(typedSessionId: TypedSessionId, newName: String): Unit {
        receiver.renameConnection(typedSessionId, newName)
    }

    override operator fun invoke(typedSessionId: TypedSessionId, newName: String): Unit = invokeRenameConnection(typedSessionId, newName)
}
