/*
 * Builds the tab bar's items from the open sessions: one tab per terminal holder, then one per
 * SFTP session, named after their connection (a terminal's program title wins unless the tab was
 * renamed), then one per port-forwarding rule with the rule's title and what it forwards. It is
 * rebuilt whenever the sessions, their connections or the titles change.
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
        val terminals = SessionRegistry.getHolderIds().sorted().map { id ->
            tabItem(TypedSessionId.Terminal(id), SessionRegistry.getHolder(id)?.connection)
        }
        val sftp = sftpHolders.keys.sorted().map { id -> tabItem(TypedSessionId.Sftp(id), sftpHolders[id]?.connection) }
        val rules = SessionRegistry.getPortForwardingSessions().mapNotNull { (id, session) ->
            session?.let { tabItem(TypedSessionId.PortForwarding(id, it.type), it.title, it.subtitle) }
        }
        connectionTabBarItemsTransform(TabBarState(terminals + sftp + rules), titles)
    }

private fun tabItem(sessionId: TypedSessionId, connection: Connection?) = tabItem(
    sessionId,
    connection?.alias?.takeIf { it.isNotEmpty() } ?: connection?.host ?: "#${sessionId.sessionId}",
    connection?.host.orEmpty(),
)

private fun tabItem(sessionId: TypedSessionId, title: String, subtitle: String) = ConnectionItemUi(
    sessionId = sessionId,
    title = title,
    icon = HostIcon(R.drawable.ic_tab_host),
    accentColor = Color(0xFF2C6BED),
    backgroundColor = Color(0xFF282B3D),
    textColor = Color(0xFFE8E9ED),
    successColor = Color(0xFF3CC37A),
    errorColor = Color(0xFFE5484D),
    warningColor = Color(0xFFF5A524),
    subtitle = subtitle,
)
