/*
 * An SSH connection that carries one port-forwarding rule; closing it ends the forwarding.
 */
package com.valmenex.torsano.libtermius.wrappers

import com.valmenex.torsano.libtermius.SshClient

class PortForwardingSession(private val sshClient: SshClient) {
    val isConnected: Boolean
        get() = sshClient.isConnected

    fun close() = sshClient.disconnect()
}
