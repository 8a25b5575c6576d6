/*
 * The id of an open session together with its kind: a terminal, an SFTP browser or a port
 * forwarding rule. Tabs, the connections screen and the view models key their state by it.
 */
package com.server.auditor.ssh.client.ssh.terminal

import app.connection.PortForwardingType
import app.terminal.sessions.SessionRegistry
import com.server.auditor.ssh.client.models.connections.ConnectionType

sealed class TypedSessionId {
    abstract val sessionId: Int

    /** The kind of connection behind the session; SFTP and port forwarding run over SSH. */
    open val connectionType: ConnectionType
        get() = ConnectionType.ssh

    data class Terminal(override val sessionId: Int) : TypedSessionId() {
        override val connectionType: ConnectionType
            get() = SessionRegistry.getHolder(sessionId)?.connection?.type ?: ConnectionType.ssh
    }

    data class Sftp(override val sessionId: Int) : TypedSessionId()

    data class PortForwarding(
        override val sessionId: Int,
        val ruleType: PortForwardingType,
    ) : TypedSessionId()
}
