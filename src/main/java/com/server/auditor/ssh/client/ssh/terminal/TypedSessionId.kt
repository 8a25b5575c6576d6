/*
 * The id of an open session together with its kind: a terminal, an SFTP browser or a
 * port-forwarding rule. connectionType names the kind for keys and subtitles.
 */
package com.server.auditor.ssh.client.ssh.terminal

import app.connection.PortForwardingType

sealed class TypedSessionId {
    abstract val sessionId: Int
    abstract val connectionType: SessionKind

    enum class SessionKind { Terminal, SFTP, PortForwarding }

    data class Terminal(override val sessionId: Int) : TypedSessionId() {
        override val connectionType get() = SessionKind.Terminal
    }

    data class Sftp(override val sessionId: Int) : TypedSessionId() {
        override val connectionType get() = SessionKind.SFTP
    }

    data class PortForwarding(
        override val sessionId: Int,
        val ruleType: PortForwardingType = PortForwardingType.Local,
    ) : TypedSessionId() {
        override val connectionType get() = SessionKind.PortForwarding
    }
}
