/*
 * Clones an existing session's connection and starts it as a terminal. A terminal source is
 * reported as a duplicated tab, and any other kind as the tab context menu.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.viewmodels

import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId
import com.server.auditor.ssh.client.utils.analytics.Avo

internal fun HomeScreenViewModel.cloneAndStartTerminal(id: TypedSessionId) {
    val origin = if (id is TypedSessionId.Terminal) {
        Avo.ConnectionOrigin.DUPLICATED_TAB
    } else {
        Avo.ConnectionOrigin.TAB_CONTEXT_MENU
    }
    // If cloning returns null, no terminal is started.
    val clone = cloneConnectionUseCase.clone(id.sessionId) ?: return
    clone.connectionOrigin = origin
    startTerminalConnectionsUseCase.start(listOf(clone))
}
