/*
 * The SFTP transfers sheet (each task with its paths and status: tap acts on it, the cross
 * dismisses it) and the conflict dialog that asks how to go on when the target already exists.
 */
package com.server.auditor.ssh.client.navigation.ui.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.server.auditor.ssh.client.R
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.ConflictResolve
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.SftpTransferTask
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.TransferTaskStatus

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransferTasksBottomSheet(
    tasks: List<SftpTransferTask>,
    onDismiss: () -> Unit,
    onTaskClick: (SftpTransferTask) -> Unit,
    onTaskDismiss: (SftpTransferTask) -> Unit,
) {
    // The sheet calls onDismiss on a swipe down or a tap outside; the caller decides whether to
    // remove it.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // Every task is composed at once in a scrolling Column (not a lazy list), so a long task
        // list composes all rows.
        Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
            tasks.forEach { task ->
                Row(Modifier.fillMaxWidth().clickable { onTaskClick(task) }, verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f).padding(vertical = 8.dp)) {
                        // Shows only the last path segment, for example "/home/u/a.txt" gives
                        // "a.txt". A path with no '/' is shown whole.
                        Text(task.sourcePath.substringAfterLast('/'))
                        // The second line holds the full target path and the short status from
                        // statusText.
                        Text("${task.targetPath} · ${statusText(task.status)}")
                    }
                    TextButton(onClick = { onTaskDismiss(task) }) { Text("✕") }
                }
            }
        }
    }
}

private fun statusText(status: TransferTaskStatus): String = when (status) {
    // In progress, the percentage is transferredBytes * 100 / totalBytes with integer division, so
    // 512 of 2048 bytes gives 51200 / 2048 = "25%" and 2047 of 2048 gives "99%". A totalBytes of
    // zero or less shows "0%" and avoids dividing by zero.
    TransferTaskStatus.Pending -> "…"
    is TransferTaskStatus.InProgress ->
        if (status.totalBytes > 0) "${status.transferredBytes * 100 / status.totalBytes}%" else "0%"
    // Completed and Conflict get one-character marks, and Failed shows the failure's own reason
    // text as it is.
    TransferTaskStatus.Completed -> "✓"
    is TransferTaskStatus.Conflict -> "!"
    is TransferTaskStatus.Failed -> status.reason
}

@Composable
fun TransferConflictDialog(task: SftpTransferTask, onResolve: (SftpTransferTask, ConflictResolve) -> Unit) {
    // A tap outside sends Cancel, the same as the Cancel button, so closing the dialog always
    // answers the task. The title names only the target's file name.
    AlertDialog(
        onDismissRequest = { onResolve(task, ConflictResolve.Cancel) },
        title = { Text(stringResource(R.string.transfer_conflict_title, task.targetPath.substringAfterLast('/'))) },
        text = {
            Column {
                // The three outcomes are buttons in the body, each sending its ConflictResolve for
                // this task. The confirm slot is empty, so no answer is chosen by default.
                listOf(
                    R.string.transfer_conflict_replace to ConflictResolve.Replace,
                    R.string.transfer_conflict_keep_both to ConflictResolve.KeepBoth,
                    R.string.transfer_conflict_skip to ConflictResolve.Skip,
                ).forEach { (label, resolve) ->
                    TextButton(onClick = { onResolve(task, resolve) }) { Text(stringResource(label)) }
                }
            }
        },
        confirmButton = {},
        dismissButton = {
            TextButton(onClick = { onResolve(task, ConflictResolve.Cancel) }) { Text(stringResource(R.string.dialog_cancel)) }
        },
    )
}
