/*
 * The command history popup: the commands typed in the session, each pasted into the terminal on
 * tap or run with its button.
 */
package com.server.auditor.ssh.client.ui.historycommand.presentation

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.ui.compose.snippets.presentation.PasteOrRunList
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HistoryCommandsFlowState

@Composable
fun CommandHistoryPopup(
    state: HistoryCommandsFlowState,
    onDismiss: () -> Unit,
    onPaste: (String) -> Unit,
    onExecute: (String) -> Unit,
) {
    if (!state.isVisible) return
    PasteOrRunList(
        title = stringResource(R.string.history_title),
        empty = stringResource(R.string.history_empty),
        entries = state.commands.map { it to it },
        onDismiss = onDismiss,
        onPaste = { onPaste(it); onDismiss() },
        onRun = { onExecute(it); onDismiss() },
    )
}
