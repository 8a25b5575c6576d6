/*
 * Holds what one connection id has open in the terminal: the session added last and the
 * connection it was opened for.
 */
package app.terminal.sessions

import com.server.auditor.ssh.client.models.connections.Connection
import terminal.TerminalSession

class TerminalConnectionHolder {
    var terminalSession: TerminalSession? = null
    var connection: Connection? = null

    fun addSession(session: TerminalSession) {
        terminalSession = session
    }
}
