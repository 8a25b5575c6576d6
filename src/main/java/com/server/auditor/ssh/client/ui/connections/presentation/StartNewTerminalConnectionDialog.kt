/*
 * The new connection dialog: pick a saved host (quick connect) or a recent one, create a new host,
 * switch to SFTP, or choose another variant (local terminal, port forwarding, serial).
 */
package com.server.auditor.ssh.client.ui.connections.presentation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.ui.compose.HostList
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.StartNewConnectionState

@Suppress("LongParameterList")
@Composable
fun StartNewTerminalConnectionDialog(
    state: StartNewConnectionState,
    onDismiss: () -> Unit,
    onQuickConnect: (Long) -> Unit,
    onRecentConnect: (Long) -> Unit,
    onRecentTerminalConnect: (Long) -> Unit,
    onCreateNewHost: () -> Unit,
    onSftpClick: () -> Unit,
    onVariantSelected: (String) -> Unit,
) {
    if (!state.isVisible) return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.new_terminal_connection_title)) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // A recent entry still saved as a host connects as that host; one only in the history
                // reopens the recorded connection.
                HostList(state, onQuickConnect) { id ->
                    if (state.hosts.any { it.hostId == id }) onRecentConnect(id) else onRecentTerminalConnect(id)
                }
                TextButton(onClick = onCreateNewHost) { Text(stringResource(R.string.new_connection_create_host)) }
                TextButton(onClick = onSftpClick) { Text(stringResource(R.string.new_connection_sftp)) }
                TextButton(onClick = { onVariantSelected("local") }) { Text(stringResource(R.string.new_connection_local)) }
                TextButton(onClick = { onVariantSelected("port_forwarding") }) { Text(stringResource(R.string.new_connection_port_forwarding)) }
                TextButton(onClick = { onVariantSelected("serial") }) { Text(stringResource(R.string.new_connection_serial)) }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_cancel)) } },
    )
}
