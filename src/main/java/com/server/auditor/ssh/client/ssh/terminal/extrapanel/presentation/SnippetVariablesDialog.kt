/*
 * The form a snippet with variables opens before it runs: a field for each variable of its script
 * structure (SnippetScriptParser). Run refuses an empty value with a message on its field, else
 * hands on the script with the values in place of the variables.
 */
package com.server.auditor.ssh.client.ssh.terminal.extrapanel.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.interactors.snippets.SnippetScriptParser

@Composable
fun SnippetVariablesDialog(scriptStructure: String, onDismiss: () -> Unit, onRun: (String) -> Unit) {
    val names = remember(scriptStructure) { SnippetScriptParser.variables(scriptStructure) }
    val values = remember(scriptStructure) { mutableStateMapOf<String, String>() }
    var tried by remember(scriptStructure) { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.snippet_variables_title)) },
        text = {
            Column {
                names.forEach { name ->
                    val missing = tried && values[name].isNullOrEmpty()
                    OutlinedTextField(
                        values[name].orEmpty(), { values[name] = it },
                        label = { Text(name) },
                        isError = missing,
                        supportingText = { if (missing) Text(stringResource(R.string.snippet_variable_required)) },
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                tried = true
                if (names.none { values[it].isNullOrEmpty() }) onRun(SnippetScriptParser.fill(scriptStructure, values))
            }) { Text(stringResource(R.string.snippet_run)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_cancel)) } },
    )
}
