/*
 * Renames an open terminal or SFTP tab by setting its connection alias. It then refreshes that
 * connection's notification and the connection listeners so the new name appears.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.viewmodels

import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId
import app.terminal.sessions.ProgramTitleStore
import app.terminal.sessions.SessionRegistry

internal fun HomeScreenViewModel.renameSession(id: TypedSessionId, newName: String) {
    // Other id kinds, or a session that is no longer found, resolve to null, and the rename is
    // skipped.
    val connection = when (id) {
        is TypedSessionId.Terminal -> sessionManager.getTerminalConnectionHolder(id.sessionId)?.connection
        is TypedSessionId.Sftp -> SessionRegistry.getStateHolder(id.sessionId)?.connection
        else -> null
    } ?: return

    connection.alias = newName
    // Only terminal renames are recorded in ProgramTitleStore, keyed by session id.
    if (id is TypedSessionId.Terminal) {
        ProgramTitleStore.markRenamed(id.sessionId)
    }
    sessionManager.updateNotification(connection.id.toInt())
    terminalSessionHelper.notifyConnectionsChanged()
}
