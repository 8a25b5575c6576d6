/*
 * The state of a connection as it is shown and recorded in the connection history.
 */
package com.server.auditor.ssh.client.fragments.history

enum class ConnectionStatus {
    success,
    connecting,
    canceled,
    failed
}
