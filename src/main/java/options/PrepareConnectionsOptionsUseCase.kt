/*
 * The actions offered for the selected sessions: close them all; for a terminal or SFTP session
 * selected first, duplicate it, and, when its connection is neither local nor serial, add it to
 * the hosts. The ids are those ConnectionsScreenViewModel.onActionItemClick acts on.
 */
package options

import app.terminal.sessions.SessionRegistry
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.navigation.ui.compose.ActionOption
import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId
import com.valmenex.torsano.libtermius.wrappers.SessionManager

class PrepareConnectionsOptionsUseCase(private val sessionManager: SessionManager) {

    fun execute(ids: List<TypedSessionId>): List<ActionOption> {
        val options = mutableListOf(ActionOption(-1414504400, R.string.tab_menu_close))
        val connection = when (val first = ids.firstOrNull()) {
            is TypedSessionId.Terminal -> sessionManager.getActiveConnection(first.sessionId)
            is TypedSessionId.Sftp -> SessionRegistry.getStateHolder(first.sessionId)?.connection
            else -> return options
        }
        options += ActionOption(1194479747, R.string.tab_menu_duplicate)
        if (connection != null && connection.type != ConnectionType.serial && connection.type != ConnectionType.local) {
            options += ActionOption(1822129158, R.string.connections_action_add_to_hosts)
        }
        return options
    }
}
