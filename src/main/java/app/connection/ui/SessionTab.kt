/*
 * Models the tabs of open sessions: terminal, SFTP and port forwarding. Each tab exposes a
 * selection flag and a string key built from its session's id.
 */
package app.connection.ui

import app.connection.PortForwardingType
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.ConnectionItemUi
import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId

sealed class SessionTab(
    open val isSelected: Boolean = false,
) {
    /**
     * Each key is a type prefix, then '#', then the session id. Tabs of different kinds on the
     * same session therefore get different keys as long as their prefixes differ.
     */
    abstract val key: String

    data class TerminalConnection(
        val connectionStyle: ConnectionItemUi,
        override val isSelected: Boolean,
        val programStatus: ProgramStatusUi?,
        val dirName: String,
    ) : SessionTab() {
        override val key: String
            get() = "${connectionStyle.sessionId.connectionType.name}#${connectionStyle.sessionId.sessionId}"
    }

    data class SftpConnection(
        val connectionStyle: ConnectionItemUi,
        override val isSelected: Boolean,
    ) : SessionTab() {
        override val key: String
            get() = "SFTP#${connectionStyle.sessionId.sessionId}"
    }

    data class PortForwardingConnection(
        val sessionId: TypedSessionId.PortForwarding,
        val title: String,
        val subtitle: String,
        val portForwardingType: PortForwardingType,
        override val isSelected: Boolean,
    ) : SessionTab() {
        override val key: String
            get() = "Port forwarding#$sessionId"
    }

    companion object
}
