/*
 * A jump-host SSH connection that the terminals of a host chain share; it is closed once no
 * terminal uses the chain any more.
 */
package com.valmenex.torsano.libtermius.wrappers

import com.valmenex.torsano.libtermius.SshClient

class HostChainSession(private val sshClient: SshClient) {
    val isConnected: Boolean
        get() = sshClient.isConnected

    fun close() = sshClient.disconnect()
}
