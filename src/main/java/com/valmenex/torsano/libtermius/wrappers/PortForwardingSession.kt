/*
 * An SSH connection that carries one port-forwarding rule, with the rule's type and the title and
 * subtitle its tab shows; closing it ends the forwarding.
 */
package com.valmenex.torsano.libtermius.wrappers

import app.connection.PortForwardingType
import com.valmenex.torsano.libtermius.SshClient

class PortForwardingSession(
    private val sshClient: SshClient,
    val type: PortForwardingType,
    val title: String,
    val subtitle: String,
) {
    val isConnected: Boolean
        get() = sshClient.isConnected

    fun close() = sshClient.disconnect()
}
