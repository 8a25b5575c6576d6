/*
 * The snippets panel the extra keys panel's Snippets key opens over the terminal: the rows of
 * TerminalSnippetsPanelViewModel (a package opens or closes on tap; a snippet is pasted on tap,
 * run with its run button and opened in the snippet editor with its edit button; New in the header
 * opens the editor empty, Manage the snippets screen). The view model's events reach the screen
 * through onExecute, onPaste and, for a snippet whose variables must be asked first,
 * onSnippetWithVariables with its script structure.
 */
package com.server.auditor.ssh.client.ssh.terminal.extrapanel.presentation

import actions.ActionEvent
import android.content.Intent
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ssh.terminal.extrapanel.domain.TerminalSnippetsPanelViewModel
import panel.ResultHelper.Row as PanelRow
import snippets.SnippetEditor
import snippets.SnippetsActivity

@Composable
fun TerminalSnippetsPanel(
    viewModel: TerminalSnippetsPanelViewModel,
    onDismiss: () -> Unit,
    onExecute: (String) -> Unit,
    onPaste: (String) -> Unit,
    onSnippetWithVariables: (String) -> Unit,
) {
    val context = LocalContext.current
    LaunchedEffect(viewModel) {
        viewModel.screenActionFlow.collect { event ->
            when (event) {
                is ActionEvent.ExecuteSnippet -> onExecute(event.snippet.script)
                is ActionEvent.PasteSnippet -> onPaste(event.snippet.script)
                is ActionEvent.ExecuteSnippetWithVariables -> viewModel.snippetsPanelContent.value.rows
                    .firstNotNullOfOrNull { (it as? PanelRow.Snippet)?.item?.takeIf { s -> s.id == event.id } }
                    ?.let { onSnippetWithVariables(it.scriptStructure.orEmpty()) }
                ActionEvent.CreateSnippet -> SnippetEditor.showSnippet(context, null)
                is ActionEvent.EditSnippet -> SnippetEditor.showSnippet(context, event.id)
            }
            onDismiss()
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.snippets_title), Modifier.weight(1f))
                TextButton(onClick = viewModel::onCreateSnippetClick) { Text(stringResource(R.string.snippets_new_snippet)) }
                TextButton(onClick = { context.startActivity(Intent(context, SnippetsActivity::class.java)); onDismiss() }) {
                    Text(stringResource(R.string.snippets_manage))
                }
            }
        },
        text = {
            // Collected in the dialog's own composition: collected outside it, a value that came
            // before the dialog window had composed was at times never shown.
            val content by viewModel.snippetsPanelContent.collectAsState()
            Column(Modifier.verticalScroll(rememberScrollState())) {
                if (content.rows.isEmpty()) Text(stringResource(R.string.snippets_empty))
                content.rows.forEach { row ->
                    when (row) {
                        is PanelRow.Package -> Text(
                            (if (row.isExpanded) "▾ " else "▸ ") + row.item.label,
                            Modifier.fillMaxWidth().clickable { viewModel.onPackageClick(row.item.id) }.padding(vertical = 10.dp),
                        )
                        is PanelRow.Snippet -> Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                row.item.title,
                                Modifier.weight(1f).clickable { viewModel.onPasteSnippetClick(row.item.id) }.padding(vertical = 10.dp),
                            )
                            val runLabel = stringResource(R.string.snippets_panel_run, row.item.title)
                            TextButton(
                                onClick = { viewModel.onExecuteSnippetClick(row.item.id) },
                                modifier = Modifier.semantics { contentDescription = runLabel },
                            ) { Text("▶") }
                            val editLabel = stringResource(R.string.snippets_panel_edit, row.item.title)
                            TextButton(
                                onClick = { viewModel.onEditSnippetClick(row.item.id) },
                                modifier = Modifier.semantics { contentDescription = editLabel },
                            ) { Text("✎") }
                        }
                    }
                }
            }
        },
        confirmButton = {},
    )
}
