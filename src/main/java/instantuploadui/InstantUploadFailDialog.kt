/*
 * The instant upload failure dialog: for a missing or read-only folder it asks for another remote
 * folder and retries there; other failures only show their message.
 */
package instantuploadui

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.server.auditor.ssh.client.R
import instantupload.InstantUploadFailDialogState

@Composable
fun InstantUploadFailDialog(
    state: InstantUploadFailDialogState,
    onRetry: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val request = when (state) {
        is InstantUploadFailDialogState.RemoteDirectoryNotFound -> state.request
        is InstantUploadFailDialogState.PermissionDenied -> state.request
        is InstantUploadFailDialogState.Failed -> null
    }
    var directory by remember(state) { mutableStateOf(request?.remoteDirectory.orEmpty()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.instant_upload_failed_title)) },
        text = {
            Column {
                when (state) {
                    is InstantUploadFailDialogState.RemoteDirectoryNotFound ->
                        Text(stringResource(R.string.instant_upload_directory_not_found))
                    is InstantUploadFailDialogState.PermissionDenied ->
                        Text(stringResource(R.string.instant_upload_permission_denied))
                    is InstantUploadFailDialogState.Failed -> Text(state.message)
                }
                if (request != null) {
                    OutlinedTextField(value = directory, onValueChange = { directory = it }, singleLine = true)
                }
            }
        },
        confirmButton = {
            if (request != null) {
                TextButton(onClick = { onRetry(directory); onDismiss() }, enabled = directory.isNotBlank()) {
                    Text(stringResource(R.string.instant_upload_retry))
                }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_cancel)) } },
    )
}
