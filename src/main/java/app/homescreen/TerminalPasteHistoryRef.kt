/*
 * Wraps TerminalActivityViewModel as a String callback that forwards each history entry to its
 * paste handler.
 */
package app.homescreen

import com.server.auditor.ssh.client.ssh.terminal.TerminalActivityViewModel

class TerminalPasteHistoryRef(
    private val viewModel: TerminalActivityViewModel,
) : (String) -> Unit {

    override fun invoke(command: String) {
        viewModel.onPasteHistoryRequest(command)
    }

}
