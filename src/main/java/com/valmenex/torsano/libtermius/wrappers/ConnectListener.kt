/*
 * Installed on a connection's SshOptions once its terminal is connected: when the connection flow
 * then reports success, the session is announced as created to whoever opened it, and the lists of
 * connections are told to refresh.
 */
package com.valmenex.torsano.libtermius.wrappers

import com.server.auditor.ssh.client.models.ActiveConnection
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions
import sessionlisteners.OnSessionCreatedListener
import terminal.TerminalSession

class ConnectListener(
    private val sshOptions: SshOptions,
    private val sessionId: Int,
    private val helper: TerminalSessionHelper,
    private val terminalSession: TerminalSession,
    private val activeConnection: ActiveConnection,
    private val onSessionCreatedListener: OnSessionCreatedListener
) : SshOptions.ConnectListener {

    override fun onSuccess() {
        helper.notifyConnectionsChanged()
        onSessionCreatedListener.onSessionCreated(sessionId, terminalSession)
    }
}
