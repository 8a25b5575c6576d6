/*
 * Callback taking a session id and passing it unchanged to onCloneAsSftpConnectionClick on the
 * bound HomeScreenViewModel. Invoke simply delegates to the named method.
 */
package app.homescreen

import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel
import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId

internal class CloneAsSftpConnectionRef(
    private val receiver: HomeScreenViewModel
) : (TypedSessionId) -> Unit {
    fun invokeCloneAsSftpConnection(sessionId: TypedSessionId): Unit {
        receiver.onCloneAsSftpConnectionClick(sessionId)
    }

    override operator fun invoke(sessionId: TypedSessionId): Unit = invokeCloneAsSftpConnection(sessionId)
}
