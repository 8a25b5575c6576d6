/*
 * Plain dialogs of the terminal screen: an error message, and the SFTP onboarding announcement
 * (shown as a dialog in every navigation layout).
 */
package dialogs

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteType
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.server.auditor.ssh.client.R

@Composable
fun ErrorDialog(message: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.error_title)) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.dialog_ok)) } },
    )
}

@Suppress("UNUSED_PARAMETER")
@Composable
fun SftpOnboardingDialog(
    show: Boolean,
    navigationSuiteType: NavigationSuiteType,
    onDismiss: () -> Unit,
    onAction: () -> Unit,
) {
    if (!show) return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.sftp_onboarding_title)) },
        text = { Text(stringResource(R.string.sftp_onboarding_text)) },
        confirmButton = { TextButton(onClick = onAction) { Text(stringResource(R.string.sftp_onboarding_action)) } },
    )
}
