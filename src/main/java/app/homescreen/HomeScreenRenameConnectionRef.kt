/*
 * Turns HomeScreenViewModel into a function value taking a TypedSessionId, so any caller can open
 * the rename-connection dialog for that session.
 */
package app.homescreen

import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel
import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId

class HomeScreenRenameConnectionRef(
    private val viewModel: HomeScreenViewModel,
) : (TypedSessionId) -> Unit {

    override fun invoke(sessionId: TypedSessionId) {
        viewModel.showRenameConnectionDialog(sessionId)
    }

}
