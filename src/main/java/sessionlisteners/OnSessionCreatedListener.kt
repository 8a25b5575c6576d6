/*
 * Told about a terminal session that was asked for: it is ready, it ended, or connecting failed.
 */
package sessionlisteners

import terminal.TerminalSession

interface OnSessionCreatedListener {
    fun onSessionCreated(sessionId: Int, session: TerminalSession)
    fun onSessionDisconnected(session: TerminalSession)
    fun onSessionConnectFailed(failureCode: Int)
}
