/*
 * The snippets popup: the snippets of the database by title; tap pastes the script into the
 * terminal and the run button runs it. A script with {{ variables }} first goes to the host as its
 * structure (SnippetScriptParser), whose variables the host asks for.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.snippets.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.interactors.snippets.SnippetScriptParser
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.SnippetsFlowState

@Composable
fun SnippetsPopup(
    state: SnippetsFlowState,
    onDismiss: () -> Unit,
    onExecuteSnippet: (String, Boolean) -> Unit,
    onSnippetVariablesProvided: (String) -> Unit,
    onPaste: (String, Boolean) -> Unit,
) {
    if (!state.isVisible) return
    // The Boolean passed on says whether the script is the whole snippet (true) or a part.
    PasteOrRunList(
        title = stringResource(R.string.snippets_title),
        empty = stringResource(R.string.snippets_empty),
        entries = state.snippets.map { it.title to it.script },
        onDismiss = onDismiss,
        onPaste = { script ->
            val structure = SnippetScriptParser.structure(script)
            if (structure != null) onSnippetVariablesProvided(structure) else onPaste(script, true)
            onDismiss()
        },
        onRun = { script ->
            val structure = SnippetScriptParser.structure(script)
            if (structure != null) onSnippetVariablesProvided(structure) else onExecuteSnippet(script, true)
            onDismiss()
        },
    )
}

/** A dialog listing (label, text) entries, each with paste (tap) and run actions. */
@Composable
fun PasteOrRunList(
    title: String,
    empty: String,
    entries: List<Pair<String, String>>,
    onDismiss: () -> Unit,
    onPaste: (String) -> Unit,
    onRun: (String) -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                if (entries.isEmpty()) Text(empty)
                entries.forEach { (label, text) ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(label, Modifier.weight(1f).clickable { onPaste(text) }.padding(vertical = 8.dp))
                        TextButton(onClick = { onRun(text) }) { Text(stringResource(R.string.snippet_run)) }
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_cancel)) } },
    )
}
