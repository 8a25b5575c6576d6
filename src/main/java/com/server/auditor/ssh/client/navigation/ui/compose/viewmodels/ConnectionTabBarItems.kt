/*
 * Builds the tab bar's items from the open sessions: one tab per terminal holder, then one per
 * SFTP session, named after their connection (a terminal's program title wins unless the tab was
 * renamed). It is rebuilt whenever the sessions, their connections or the titles change.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.viewmodels

import androidx.compose.ui.graphics.Color
import app.hosts.HostIcon
import app.terminal.sessions.ProgramTitleStore
import app.terminal.sessions.SessionRegistry
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.connectionTabBarItemsTransform
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

fun connectionTabBarItems(sessionManager: SessionManager): Flow<TabBarState> =
    combine(
        sessionManager.terminalSessionHelper.connectionsVersion,
        SessionRegistry.state,
        ProgramTitleStore.titleFlow,
    ) { _, sftpHolders, titles ->
        val terminals = SessionRegistry.getHoldersValues().sorted().map { id ->
            tabItem(TypedSessionId.Terminal(id), SessionRegistry.getHolder(id)?.connection)
        }
        val sftp = sftpHolders.keys.sorted().map { id -> tabItem(TypedSessionId.Sftp(id), sftpHolders[id]?.connection) }
        connectionTabBarItemsTransform(TabBarState(terminals + sftp), titles)
    }

private fun tabItem(sessionId: TypedSessionId, connection: Connection?) = ConnectionItemUi(
    sessionId = sessionId,
    title = connection?.alias?.takeIf { it.isNotEmpty() } ?: connection?.host ?: "#${sessionId.sessionId}",
    icon = HostIcon(R.drawable.ic_tab_host),
    accentColor = Color(0xFF2C6BED),
    backgroundColor = Color(0xFF282B3D),
    textColor = Color(0xFFE8E9ED),
    successColor = Color(0xFF3CC37A),
    errorColor = Color(0xFFE5484D),
    warningColor = Color(0xFFF5A524),
    subtitle = connection?.host.orEmpty(),
)
