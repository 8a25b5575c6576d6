/*
 * Moves the bytes of the queued transfer tasks, one task at a time until none is pending or the
 * runner is cancelled: uploads read a content or tree URI into a session, copies read one session
 * and write another, downloads write into a local document. An existing target stops the task in
 * the Conflict state unless it carries a resolution. Progress, completion and failures (with the
 * SFTP error text) go to the task manager.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp.modern

import android.content.Context
import android.net.Uri
import com.valmenex.torsano.libtermius.sftp.FileAttributes
import com.valmenex.torsano.libtermius.sftp.Sftp
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.options.SftpOptions
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import sftp.transfer.joinPath
import sftp.transfer.parentDirectoryName
import storage.StorageDocument

internal class SftpTransferProcessor(
    private val context: Context,
    private val sessionManager: SessionManager,
) {
    /**
     * Read again from sessionManager on each access, so every call reaches whatever task manager
     * the session manager holds at that moment.
     */
    private val taskManager get() = sessionManager.sftpTaskManager

    /**
     * Carries an SFTP-style error code that runPendingTasks turns into the Failed reason text
     * through SftpOptions.getErrorByCode.
     */
    private class TransferFailure(val errorCode: Int) : IOException()

    /**
     * One Progress is shared by every file of a folder task, so done keeps adding up across files.
     * Folder tasks pass total 0, which the status reads as unknown.
     */
    private class Progress(val taskId: Long, val total: Long) {
        var done = 0L
    }

    /**
     * Cancellation is checked only between tasks, so a task already started runs to its end. The
     * loop returns as soon as claimNextPendingTask yields null.
     */
    fun runPendingTasks(isCancelled: () -> Boolean) {
        while (!isCancelled()) {
            val task = taskManager.claimNextPendingTask() ?: return
            // Any exception from a task becomes Failed instead of stopping the loop, so the tasks
            // after it still run.
            val status = try {
                run(task)
            } catch (e: Exception) {
                // A TransferFailure keeps its own code. Any other exception has its code read by
                // Sftp.errorCode.
                val code = if (e is TransferFailure) e.errorCode else Sftp.errorCode(e)
                TransferTaskStatus.Failed(SftpOptions.getErrorByCode(code))
            }
            // This final status replaces the last InProgress value that copy posted for the task.
            taskManager.updateTaskStatus(task.id, status)
        }
    }

    private fun run(task: SftpTransferTask): TransferTaskStatus = when (task) {
        is SftpTransferTask.Upload -> {
            // The source document and the session are resolved before the conflict check, so a
            // missing one fails the task even when Skip or Cancel would have ended it.
            val source = document(task.sourcePath)
            val sftp = sftp(task.sessionId)
            toRemote(task, sftp) { target ->
                copy(source.openInputStream(context), sftp.write(target), Progress(task.id, source.length))
            }
        }

        is SftpTransferTask.UploadFolder -> {
            val sftp = sftp(task.sessionId)
            // Unlike Upload, the folder document is opened inside the lambda, so it is opened only
            // once the conflict check lets the transfer go ahead.
            toRemote(task, sftp) { target -> uploadFolder(document(task.sourcePath), sftp, target, Progress(task.id, 0)) }
        }

        is SftpTransferTask.Transfer -> {
            val from = sftp(task.sourceSessionId)
            val to = sftp(task.destSessionId)
            toRemote(task, to) { target ->
                copy(from.read(task.sourcePath), to.write(target), Progress(task.id, task.sizeBytes))
            }
        }

        is SftpTransferTask.TransferFolder -> {
            val from = sftp(task.sourceSessionId)
            val to = sftp(task.destSessionId)
            toRemote(task, to) { target -> copyFolder(from, task.sourcePath, to, target, Progress(task.id, 0)) }
        }

        is SftpTransferTask.Download -> {
            val sftp = sftp(task.sessionId)
            toDocument(task, task.document) { folder, name ->
                val file = folder.findFile(name) ?: folder.createFile(name) ?: throw TransferFailure(4)
                copy(sftp.read(task.sourcePath), file.openOutputStream(context), Progress(task.id, task.sizeBytes))
            }
        }

        is SftpTransferTask.DownloadFolder -> {
            val sftp = sftp(task.sessionId)
            toDocument(task, task.document) { folder, name ->
                downloadFolder(sftp, task.sourcePath, folder.findFile(name) ?: createDirectory(folder, name), Progress(task.id, 0))
            }
        }
    }

    // Resolves the remote target against what exists there, then transfers into it
    private fun toRemote(task: SftpTransferTask, sftp: Sftp, transfer: (String) -> Unit): TransferTaskStatus {
        // With KeepBoth, exists is probed once per candidate name until one is free. For example,
        // "/d/a.txt" tries "a (1).txt", then "a (2).txt".
        var target = task.targetPath
        if (exists(sftp, target)) {
            when (task.conflictResolve) {
                ConflictResolve.None -> return TransferTaskStatus.Conflict(target)
                ConflictResolve.Skip, ConflictResolve.Cancel -> return TransferTaskStatus.Completed
                ConflictResolve.KeepBoth -> target = freeName(target) { exists(sftp, it) }
                ConflictResolve.Replace -> Unit
            }
        }
        transfer(target)
        return TransferTaskStatus.Completed
    }

    private fun toDocument(
        task: SftpTransferTask,
        folder: StorageDocument,
        transfer: (StorageDocument, String) -> Unit,
    ): TransferTaskStatus {
        // The local name is the last segment of the remote source, for example "/var/log/x.log"
        // gives "x.log". targetPath is not read on this path.
        var name = task.sourcePath.substringAfterLast('/')
        if (folder.findFile(name) != null) {
            when (task.conflictResolve) {
                ConflictResolve.None -> return TransferTaskStatus.Conflict(name)
                ConflictResolve.Skip, ConflictResolve.Cancel -> return TransferTaskStatus.Completed
                ConflictResolve.KeepBoth -> name = freeName(name) { folder.findFile(it) != null }
                ConflictResolve.Replace -> Unit
            }
        }
        transfer(folder, name)
        return TransferTaskStatus.Completed
    }

    private fun uploadFolder(folder: StorageDocument, sftp: Sftp, target: String, progress: Progress) {
        // makeDirectory leaves an existing directory in place, so files are written into it
        // alongside what is already there.
        makeDirectory(sftp, target)
        folder.listFiles().forEach { child ->
            val childTarget = target.joinPath(child.name ?: return@forEach)
            if (child.isDirectory) {
                uploadFolder(child, sftp, childTarget, progress)
            } else {
                copy(child.openInputStream(context), sftp.write(childTarget), progress)
            }
        }
    }

    private fun copyFolder(from: Sftp, source: String, to: Sftp, target: String, progress: Progress) {
        makeDirectory(to, target)
        from.readDirectory(source).forEach { entry ->
            val childSource = source.joinPath(entry.name)
            val childTarget = target.joinPath(entry.name)
            // The when has no else branch, so entries of any other type are passed over without
            // being copied.
            when (entry.type) {
                FileAttributes.TYPE_DIRECTORY -> copyFolder(from, childSource, to, childTarget, progress)
                FileAttributes.TYPE_FILE -> copy(from.read(childSource), to.write(childTarget), progress)
            }
        }
    }

    private fun downloadFolder(sftp: Sftp, source: String, folder: StorageDocument, progress: Progress) {
        sftp.readDirectory(source).forEach { entry ->
            val childSource = source.joinPath(entry.name)
            when (entry.type) {
                // Subfolders are reused when present, so a repeated download merges into them.
                FileAttributes.TYPE_DIRECTORY -> downloadFolder(
                    sftp, childSource, folder.findFile(entry.name) ?: createDirectory(folder, entry.name), progress,
                )

                FileAttributes.TYPE_FILE -> {
                    val file = folder.findFile(entry.name) ?: folder.createFile(entry.name) ?: throw TransferFailure(4)
                    copy(sftp.read(childSource), file.openOutputStream(context), progress)
                }
            }
        }
    }

    private fun copy(input: InputStream?, output: OutputStream?, progress: Progress) {
        // A null stream fails the task with code 2 before anything is opened or closed.
        if (input == null || output == null) throw TransferFailure(2)
        input.use {
            output.use {
                val buffer = ByteArray(BUFFER_SIZE)
                while (true) {
                    val count = input.read(buffer)
                    if (count < 0) break
                    output.write(buffer, 0, count)
                    // done counts only the bytes actually written, not the buffer size.
                    progress.done += count
                    // One status update is posted per read, and each read is at most BUFFER_SIZE
                    // bytes. A 200 KiB file therefore posts at least four updates.
                    taskManager.updateTaskStatus(progress.taskId, TransferTaskStatus.InProgress(progress.done, progress.total))
                }
            }
        }
    }

    /**
     * A session id with no live session, or a session without sftp, fails the task with code 6.
     */
    private fun sftp(sessionId: Int): Sftp =
        sessionManager.sftpSessionHelper.getSession(sessionId)?.sftp ?: throw TransferFailure(6)

    private fun document(uri: String): StorageDocument =
        StorageDocument.fromUri(context, Uri.parse(uri)) ?: throw TransferFailure(2)

    private fun createDirectory(folder: StorageDocument, name: String): StorageDocument =
        folder.createDirectory(name) ?: throw TransferFailure(4)

    /**
     * stat is called only for its side effect: returning normally means the path is there.
     */
    private fun exists(sftp: Sftp, path: String): Boolean = try {
        sftp.stat(path)
        true
    } catch (e: Exception) {
        // Only error code 2 makes this return false. Any other stat failure propagates and fails
        // the task.
        if (Sftp.errorCode(e) != 2) throw e
        false
    }

    private fun makeDirectory(sftp: Sftp, path: String) {
        if (!exists(sftp, path)) sftp.makeDirectory(path)
    }

    // "a.txt" becomes "a (1).txt", then "a (2).txt", until the name is free
    private fun freeName(path: String, isTaken: (String) -> Boolean): String {
        val name = path.substringAfterLast('/')
        // A dot at index 0 counts as no extension: ".bashrc" becomes ".bashrc (1)". Only the last
        // dot splits, so "x.tar.gz" becomes "x.tar (1).gz".
        val dot = name.lastIndexOf('.').takeIf { it > 0 } ?: name.length
        // Bare names with no '/' get no prefix, so local document names stay plain.
        val prefix = if ('/' in path) path.parentDirectoryName().joinPath("") else ""
        return generateSequence(1) { it + 1 }
            .map { prefix + name.substring(0, dot) + " ($it)" + name.substring(dot) }
            .first { !isTaken(it) }
    }

    private companion object {
        /**
         * That is 65536 bytes per read and write.
         */
        const val BUFFER_SIZE = 64 * 1024
    }
}
