/*
 * An SSH service found on the local network: its advertised name, address and port, and the
 * connection that opens a session to it.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.hosts

import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.models.properties.SshProperties

data class NsdSearchResult(val serviceName: String, val host: String, val port: Int) {
    fun toConnection(): ActiveConnection = ActiveConnection().apply {
        alias = serviceName
        host = this@NsdSearchResult.host
        type = ConnectionType.ssh
        sshProperties = SshProperties().apply { port = this@NsdSearchResult.port }
    }
}
