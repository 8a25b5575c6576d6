/*
 * Turns an asynchronous stat callback into the result of a suspended coroutine, resuming its
 * continuation at most once with a directory path.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.viewmodels

import com.valmenex.torsano.libtermius.sftp.FileAttributes
import com.valmenex.torsano.libtermius.sftp.IStatCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import sftp.transfer.parentDirectoryName

/**
 * Resolves with the path itself when it is a directory, otherwise (or when the stat fails)
 * with its parent directory.
 */
internal class DirectoryCheckCallback(
    private val continuation: CancellableContinuation<String>,
    private val path: String
) : IStatCallback {

    override fun onError(errorCode: Int) {
        // The isActive check keeps a cancelled caller, or a second callback after completion, from
        // being resumed again.
        if (continuation.isActive) {
            continuation.resume(path.parentDirectoryName())
        }
    }

    override fun onSuccess(attrs: FileAttributes) {
        // Only TYPE_DIRECTORY counts as a directory. Any other type, such as a plain file, resolves
        // to the parent of the given path.
        val isDirectory = attrs.type == FileAttributes.TYPE_DIRECTORY
        if (!continuation.isActive) return
        val resolved =
            if (isDirectory) path else path.parentDirectoryName()
        continuation.resume(resolved)
    }
}
