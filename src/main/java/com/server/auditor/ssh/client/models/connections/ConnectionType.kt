/*
 * The kind of connection a terminal or history entry stands for.
 */
package com.server.auditor.ssh.client.models.connections

enum class ConnectionType {
    ssh,
    local,
    telnet,
    serial
}
