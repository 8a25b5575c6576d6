/*
 * Clones an existing session's connection and starts it as an SFTP session. Cloning from an SFTP
 * tab is reported as a duplicated tab, and cloning from any other kind as the tab context menu.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.viewmodels

import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId
import com.server.auditor.ssh.client.utils.analytics.Avo

internal suspend fun HomeScreenViewModel.cloneAndOpenSftp(id: TypedSessionId) {
    val origin = if (id is TypedSessionId.Sftp) {
        Avo.ConnectionOrigin.DUPLICATED_TAB
    } else {
        Avo.ConnectionOrigin.TAB_CONTEXT_MENU
    }
    // A null clone ends the call before anything starts.
    val clone = cloneConnectionUseCase.clone(id.sessionId) ?: return
    clone.connectionOrigin = origin
    startSftpConnectionsUseCase.start(listOf(clone)) { openedId ->
        _openTerminalScreen.trySend(openedId)
    }
}
