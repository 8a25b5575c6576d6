/*
 * Tells the terminal view model whether the focused session is a terminal session. When an SFTP
 * tab gains focus, it also notifies the SFTP announcement view model, and any other kind only sets
 * false.
 */
package app.homescreen

import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId

internal fun updateTerminalSessionState(typedSessionId: TypedSessionId, terminalLayout: TerminalTabIndicatorLayout): Unit {
    terminalLayout.terminalActivityViewModel.updateIsTerminalSession(
        typedSessionId is TypedSessionId.Terminal
    )
    if (typedSessionId is TypedSessionId.Sftp) {
        terminalLayout.sftpAnnouncementViewModel.onSftpTabFocused()
    }
}
