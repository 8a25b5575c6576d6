/*
 * The tab bar's container and its dialogs: the rename dialog, the notifications list, the serial
 * parameters, the new SFTP connection picker, and the effect that opens a downloaded file.
 */
package com.server.auditor.ssh.client.navigation.ui.compose

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HostEntry
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.RenameConnectionDialogState
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.SerialConnectParametersDialogState
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.StartNewConnectionState
import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId
import kotlinx.coroutines.flow.Flow

/** The bar sits in a column in the wide layout and full width in the narrow one. */
@Composable
fun ConnectionTabBarContainer(isExpandedLayout: Boolean, content: @Composable () -> Unit) {
    // The content is stacked in a full-width Column in both layouts; the wide layout only adds 4dp
    // of top padding.
    Column(if (isExpandedLayout) Modifier.fillMaxWidth().padding(top = 4.dp) else Modifier.fillMaxWidth()) {
        content()
    }
}

@Composable
fun NotificationsDialog(show: Boolean, onDismiss: () -> Unit) {
    // When show is false nothing is composed. The dialog always shows the empty-list text, and
    // both OK and a tap outside call onDismiss, which must set show to false to close it.
    if (!show) return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.notifications_title)) },
        text = { Text(stringResource(R.string.notifications_empty)) },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_ok)) } },
    )
}

/** Starts each intent it gets; when no app takes it, the failure message goes to onError. */
@Composable
fun OpenDownloadedItemEffect(intents: Flow<Intent>, onError: (String) -> Unit) {
    // The context is read during composition, so the collector below can start activities without
    // a context of its own.
    val context = LocalContext.current
    // Keyed on the flow: a different Flow instance cancels the running collector and starts a new
    // one, while recompositions with the same instance keep one collector. Collection stops when
    // this composable leaves the composition.
    LaunchedEffect(intents) {
        intents.collect { intent ->
            try {
                // The try sits inside the collect lambda, so after a failed start the collector
                // keeps going and opens later intents. Only ActivityNotFoundException is turned
                // into the onError message.
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                onError(context.getString(R.string.download_cannot_be_opened))
            }
        }
    }
}

@Composable
fun RenameConnectionDialog(
    state: RenameConnectionDialogState?,
    onRename: (TypedSessionId, String) -> Unit,
    onDismiss: () -> Unit,
) {
    // A null state means no rename is in progress, and nothing is shown.
    if (state == null) return
    // Keyed on state: a state that is not equal to the previous one resets the field to its
    // currentName, while plain recompositions keep what the user typed.
    var name by remember(state) { mutableStateOf(state.currentName) }
    // OK sends the trimmed name, for example "  web  " becomes "web". OK is disabled while the
    // text is blank, so an empty or all-space name never reaches onRename. The dialog stays open
    // until the caller clears the state.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.rename_connection_title)) },
        text = { OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true) },
        confirmButton = {
            TextButton(onClick = { onRename(state.sessionId, name.trim()) }, enabled = name.isNotBlank()) {
                Text(stringResource(R.string.dialog_ok))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_cancel)) } },
    )
}

@Composable
fun SerialConnectParametersDialog(state: SerialConnectParametersDialogState?, onDismiss: () -> Unit) {
    // Null hides the dialog. The baud rate is only shown, formatted into the string resource, with
    // no field to change it.
    if (state == null) return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.serial_parameters_title)) },
        text = { Text(stringResource(R.string.serial_parameters_baud_rate, state.baudRate)) },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_ok)) } },
    )
}

@Composable
fun StartNewSftpConnectionDialog(
    state: StartNewConnectionState,
    onDismiss: () -> Unit,
    onStart: (Long) -> Unit,
    onStartRecent: (Long) -> Unit,
) {
    // Visibility comes only from state.isVisible. The confirm slot is empty, so a choice is made
    // by tapping a host row, and the dialog does not hide itself then; the caller must change the
    // state.
    if (!state.isVisible) return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.new_sftp_connection_title)) },
        text = { Column(Modifier.verticalScroll(rememberScrollState())) { HostList(state, onStart, onStartRecent) } },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_cancel)) } },
    )
}

/** The saved hosts, then the recent ones under their own heading; a tap picks one by its id. */
@Composable
fun HostList(state: StartNewConnectionState, onHost: (Long) -> Unit, onRecent: (Long) -> Unit) {
    Column {
        // Saved hosts report through onHost and recent ones through onRecent, so the caller can
        // tell the two lists apart by callback even when the same id is in both.
        state.hosts.forEach { HostRow(it, onHost) }
        // The heading appears only when there are recent hosts. With both lists empty the dialog
        // body is blank.
        if (state.recent.isNotEmpty()) {
            Text(stringResource(R.string.new_connection_recent), Modifier.padding(top = 8.dp))
            state.recent.forEach { HostRow(it, onRecent) }
        }
    }
}

@Composable
private fun HostRow(host: HostEntry, onClick: (Long) -> Unit) {
    // The address is used only when the title is empty; a title of spaces is shown as it is.
    // clickable comes before padding, so the 8dp padding is part of the tap area.
    Text(
        text = host.title.ifEmpty { host.address },
        modifier = Modifier.fillMaxWidth().clickable { onClick(host.hostId) }.padding(vertical = 8.dp),
    )
}
