/*
 * The page of an SFTP tab in the terminal screen's session pager: the remote folder of the tab's
 * file-system session, first its home folder (or the folder "Open in SFTP" named), with the
 * placeholder rows while a listing loads and the server's error text when one fails. A folder opens
 * on tap, a file is selected on tap (the box beside a row selects either); the bar goes to the
 * parent folder, makes a new folder (a name is needed), uploads picked files or a picked folder
 * into the folder, downloads the selection into a picked folder, copies the selection and pastes
 * what a tab copied into the folder. Transfers go through the sftp.transfer schedulers, so the tab
 * bar's transfer list shows them; the folder is listed again when a transfer into it completes.
 * The screen opens the pickers (openPicker: a folder, or documents) and hands back the result.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.sftp.presentation

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.files.FileSystemPlaceholders
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.loadHomePath
import com.valmenex.torsano.libtermius.sftp.FileAttributes
import com.valmenex.torsano.libtermius.sftp.IStatCallback
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.sftp.FileSystemEntryWithMeta
import com.valmenex.torsano.libtermius.wrappers.sftp.FileSystemSession
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.SftpTransferTask
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.TransferTaskStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import sftp.transfer.CopyQueueDrainer
import sftp.transfer.DocumentDownloadScheduler
import sftp.transfer.FolderUploadScheduler
import sftp.transfer.QueuedFolderEnqueuer
import sftp.transfer.SftpDirectoryCreator
import sftp.transfer.SftpWorkScheduler
import sftp.transfer.UriUploadScheduler
import sftp.transfer.formatBytes
import sftp.transfer.joinPath
import sftp.transfer.parentDirectoryName
import storage.StorageDocument
import theme.AppTheme

/**
 * The page hosts its Compose content as a view. openPicker gets this page and true for a folder
 * picker (Folder and DownloadTarget) or false for documents (Files); the screen must answer
 * through onPicked.
 */
class SftpPage(
    context: Context,
    private val session: FileSystemSession,
    private val startFolder: Flow<String?>,
    private val openPicker: (page: SftpPage, folder: Boolean) -> Unit,
    private val sessionManager: SessionManager = SessionManager.getInstance(),
) : AbstractComposeView(context) {

    /**
     * Records which picker was asked for, so onPicked knows what to do with the returned uris.
     */
    private enum class Pick { Files, Folder, DownloadTarget }

    /**
     * One scheduler serves uploads, downloads and paste from this page.
     */
    private val scheduler = SftpWorkScheduler(sessionManager)
    /**
     * Lets listed() change the loading flag on the main looper, whichever thread the stat callback
     * runs on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Kept with the view, so the folder and selection outlive the pager taking the page off screen
    private var path by mutableStateOf("")
    /**
     * Starts true, so the first frames show placeholder rows until the first folder's answer
     * arrives.
     */
    private var loading by mutableStateOf(true)
    /**
     * Set only when an error message arrives while a listing is loading; it then replaces the rows
     * with an empty list.
     */
    private var listingFailed by mutableStateOf(false)
    private var error by mutableStateOf<String?>(null)
    /**
     * Holds file names, not paths, so a selection only makes sense in the current folder. open()
     * clears it.
     */
    private val selected = mutableStateListOf<String>()
    private var newFolderShown by mutableStateOf(false)
    /**
     * The last start folder acted on, so the same value emitted again does not reopen it or wipe
     * the selection.
     */
    private var openedStartFolder: String? = null
    private var pendingPick: Pick? = null
    /**
     * Ids of tasks already seen as completed, so a task that stays completed across emissions
     * triggers at most one relisting.
     */
    private val seenCompleted = mutableSetOf<Long>()

    private fun open(folder: String) {
        // path is set before listing, so listed() can tell whether an answer belongs to the folder
        // still shown.
        path = folder
        selected.clear()
        loading = true
        listingFailed = false
        error = null
        // The listing result arrives through session.entries, which Browser collects; this call
        // only starts it.
        session.listPathNoLoading(folder)
        // The session answers in call order, so this answer comes once the listing is in.
        session.stat(folder, object : IStatCallback {
            // Success and error both end loading, and the stat result itself is not used.
            override fun onError(errorCode: Int) = listed(folder)
            override fun onSuccess(attrs: FileAttributes) = listed(folder)
        })
    }

    private fun listed(folder: String) {
        // An answer for a folder the user has already left is ignored. For example, opening /a and
        // then /b quickly: when /a's answer arrives, path is /b, so loading stays true until /b's
        // answer.
        mainHandler.post { if (folder == path) loading = false }
    }

    /**
     * Matches selected names against the entries currently in the session.
     */
    private fun selectedEntries() = session.entries.value.filter { it.fileName in selected }

    private fun pick(what: Pick) {
        pendingPick = what
        openPicker(this, what != Pick.Files)
    }

    /** What the picker returned: the picked files, or the one picked folder; empty when cancelled. */
    fun onPicked(uris: List<Uri>) {
        // A result with no pending pick is ignored. The pick is cleared first, so a second result
        // for the same request does nothing.
        val what = pendingPick ?: return
        pendingPick = null
        // An empty list (a cancelled picker) ends here, with the pick already cleared.
        val uri = uris.firstOrNull() ?: return
        // The application context is passed so the scheduled transfers do not hold this view's
        // context.
        val context = context.applicationContext
        when (what) {
            // Every picked uri is uploaded into the folder shown at the time of the result.
            Pick.Files -> UriUploadScheduler(scheduler, sessionManager).enqueueUploads(session.sessionId, uris, path, context)
            // Only the first uri is used as the folder. If StorageDocument.fromUri returns null,
            // nothing is scheduled.
            Pick.Folder -> StorageDocument.fromUri(context, uri)?.let {
                FolderUploadScheduler(scheduler, sessionManager).enqueueFolderUpload(session.sessionId, it, path, context)
            }
            Pick.DownloadTarget -> StorageDocument.fromUri(context, uri)?.let {
                DocumentDownloadScheduler(scheduler, sessionManager)
                    .enqueueDownloads(session.sessionId, it, path, selectedEntries(), context)
                // The selection is cleared only after downloads are scheduled; when the target
                // cannot be resolved, it stays.
                selected.clear()
            }
        }
    }

    /** True for a completed upload or copy whose target lies in the shown folder of this session. */
    private fun landsHere(task: SftpTransferTask): Boolean {
        // Any other task kind returns false here, so it never causes a relisting.
        val sessionId = when (task) {
            is SftpTransferTask.Upload -> task.sessionId
            is SftpTransferTask.UploadFolder -> task.sessionId
            is SftpTransferTask.Transfer -> task.destSessionId
            is SftpTransferTask.TransferFolder -> task.destSessionId
            else -> return false
        }
        // The task must target this page's session and its parent directory must equal the shown
        // path.
        return sessionId == session.sessionId && task.targetPath.parentDirectoryName() == path
    }

    @Composable
    override fun Content() {
        // Keyed on Unit, the effect runs each time Content enters the composition. After a detach
        // and reattach the collectors restart, but path is kept, so the home folder is not
        // reopened.
        LaunchedEffect(Unit) {
            launch {
                session.errorMessages.collect {
                    error = it
                    // Every error message is shown. It marks the listing as failed only while
                    // loading, so an error after the rows are in (for example from making a
                    // folder) leaves them visible.
                    if (loading) listingFailed = true
                }
            }
            launch {
                sessionManager.sftpTaskManager.tasks.collect { tasks ->
                    val completed = tasks.filter { it.status == TransferTaskStatus.Completed && seenCompleted.add(it.id) }
                    // The relisting keeps the current rows instead of showing placeholders,
                    // because loading is not set.
                    if (completed.any(::landsHere)) session.listPathNoLoading(path)
                }
            }
            launch {
                startFolder.filterNotNull().collect {
                    // Null values are skipped by filterNotNull, and a repeat of the last start
                    // folder is skipped here.
                    if (it != openedStartFolder) {
                        openedStartFolder = it
                        open(it)
                    }
                }
            }
            // loadHomePath suspends. When it gives null, the root "/" is used.
            val home = loadHomePath(session) ?: "/"
            // The home folder opens only when nothing has been opened yet, so a start folder or a
            // kept path wins.
            if (path.isEmpty()) open(home)
        }
        AppTheme { Surface(Modifier.fillMaxSize()) { Browser() } }
    }

    @Suppress("UNCHECKED_CAST")
    @Composable
    private fun Browser() {
        val entries by session.entries.collectAsState()
        // Order of cases: loading shows placeholders, a failed listing shows nothing, and
        // otherwise folders come first (false sorts before true for !isDirectory), then names in
        // plain String order, so "B.txt" comes before "a.txt".
        val rows = when {
            loading -> FileSystemPlaceholders.getPlaceholderEntries() as List<FileSystemEntryWithMeta>
            listingFailed -> emptyList()
            else -> entries.sortedWith(compareBy({ !it.isDirectory }, { it.fileName }))
                .map { FileSystemEntryWithMeta(it, isSelected = it.fileName in selected) }
        }
        // The pane title is the current path, so accessibility services hear the folder when it
        // changes.
        Column(Modifier.fillMaxSize().semantics { paneTitle = path }) {
            Text(path, Modifier.padding(horizontal = 12.dp, vertical = 8.dp), style = AppTheme.typography.bodyStrong)
            FlowRow {
                // Disabled when path has one character or none, so the root "/" has no parent
                // button.
                TextButton(onClick = { open(path.parentDirectoryName()) }, enabled = path.length > 1) {
                    Text(stringResource(R.string.sftp_parent_folder))
                }
                TextButton(onClick = { newFolderShown = true }) { Text(stringResource(R.string.sftp_new_folder)) }
                TextButton(onClick = { pick(Pick.Files) }) { Text(stringResource(R.string.sftp_upload_files)) }
                TextButton(onClick = { pick(Pick.Folder) }) { Text(stringResource(R.string.sftp_upload_folder)) }
                TextButton(onClick = { pick(Pick.DownloadTarget) }, enabled = selected.isNotEmpty()) {
                    Text(stringResource(R.string.sftp_download))
                }
                // Copy records the selected entries with this session and path, then clears the
                // selection. Paste (next button) is always enabled and drains the copy queue into
                // the shown folder.
                TextButton(
                    onClick = {
                        QueuedFolderEnqueuer(sessionManager).enqueueCopyItems(session.sessionId, path, selectedEntries())
                        selected.clear()
                    },
                    enabled = selected.isNotEmpty(),
                ) { Text(stringResource(R.string.sftp_copy)) }
                TextButton(onClick = {
                    CopyQueueDrainer(scheduler, sessionManager).drainCopyQueue(session.sessionId, path, context.applicationContext)
                }) { Text(stringResource(R.string.sftp_paste)) }
            }
            // The error text stays under the bar until the next open() clears it.
            error?.let { Text(it, Modifier.padding(horizontal = 12.dp), color = MaterialTheme.colorScheme.error) }
            LazyColumn(Modifier.fillMaxWidth()) { items(rows) { EntryRow(it) } }
        }
        if (newFolderShown) NewFolderDialog()
    }

    @Composable
    private fun EntryRow(row: FileSystemEntryWithMeta) {
        val entry = row.entry
        // The selection is toggled by file name, so two rows with the same name would select
        // together.
        val toggle = { if (row.isSelected) selected.remove(entry.fileName) else selected.add(entry.fileName) }
        Row(
            Modifier.fillMaxWidth().clickable(enabled = entry.fileName.isNotEmpty()) {
                // Tapping a folder opens it and drops the selection, while tapping a file toggles
                // it. The checkbox toggles either kind.
                if (entry.isDirectory) open(path.joinPath(entry.fileName)) else toggle()
            },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Checkbox(row.isSelected, { toggle() }, enabled = entry.fileName.isNotEmpty())
            Text(if (entry.isDirectory) entry.fileName + "/" else entry.fileName, Modifier.weight(1f))
            if (!entry.isDirectory && entry.fileName.isNotEmpty()) {
                Text(formatBytes(entry.size, true), Modifier.padding(horizontal = 12.dp), style = AppTheme.typography.caption)
            }
        }
    }

    @Composable
    private fun NewFolderDialog() {
        // The dialog leaves the composition when closed, so the name starts empty each time it
        // opens.
        var name by remember { mutableStateOf("") }
        val close = { newFolderShown = false }
        // Create sends the name untrimmed and closes at once, without waiting for the directory to
        // be made.
        AlertDialog(
            onDismissRequest = close,
            title = { Text(stringResource(R.string.sftp_new_folder)) },
            text = { OutlinedTextField(name, { name = it }, label = { Text(stringResource(R.string.sftp_folder_name)) }) },
            confirmButton = {
                TextButton(
                    onClick = {
                        SftpDirectoryCreator().createDirectory(session, path, name)
                        close()
                    },
                    enabled = name.isNotBlank(),
                ) { Text(stringResource(R.string.sftp_create)) }
            },
            dismissButton = { TextButton(onClick = close) { Text(stringResource(R.string.dialog_cancel)) } },
        )
    }
}
