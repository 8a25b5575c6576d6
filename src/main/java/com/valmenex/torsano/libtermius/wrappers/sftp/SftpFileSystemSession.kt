/*
 * The file-system session over one connection's SFTP handle. Calls run in order on a thread of the
 * session's own and answer through the callbacks or the flows; the home folder is asked for at
 * once. Closing ends the SSH connection the handle belongs to.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp

import com.valmenex.torsano.libtermius.sftp.FileAttributes
import com.valmenex.torsano.libtermius.sftp.IGeneralCallback
import com.valmenex.torsano.libtermius.sftp.IStatCallback
import com.valmenex.torsano.libtermius.sftp.Sftp
import com.valmenex.torsano.libtermius.wrappers.LibTorsanoSshClient
import com.valmenex.torsano.libtermius.wrappers.options.SftpOptions
import filesystem.FileSystemEntry
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.Executors

/**
 * Runs SFTP work for one session on a single daemon thread and reports back through callbacks or
 * flows. Each call is queued on that thread, so calls run one at a time in the order they were
 * made, and a slow call delays the ones after it. Listings replace entries, the home folder fills
 * homePath, and failures go to errorMessages as text. Closing stops the queue and disposes the SSH
 * client.
 */
class SftpFileSystemSession(
    override val sessionId: Int,
    override val sftp: Sftp,
    private val client: LibTorsanoSshClient,
    override val networkName: String = "",
) : FileSystemSession {
    /**
     * Being a daemon thread, it does not keep the process alive.
     */
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "sftp-$sessionId").apply { isDaemon = true } }

    override val homePath = MutableStateFlow("")
    override val entries = MutableStateFlow<List<FileSystemEntry>>(emptyList())
    /**
     * With no subscriber, tryEmit drops the message. With subscribers, up to 16 messages wait in
     * the buffer, and any beyond that are lost because tryEmit returns false.
     */
    override val errorMessages = MutableSharedFlow<String>(extraBufferCapacity = 16)

    init {
        executor.execute {
            // The server resolves "." to the folder a session starts in, and that becomes the home
            // path.
            runCatching { sftp.canonicalPath(".") }
                .onSuccess { homePath.value = it }
                .onFailure { propagateErrorMessage(Sftp.errorCode(it as Exception)) }
        }
    }

    override fun makeDirectory(path: String, callback: IGeneralCallback) = executor.execute {
        try {
            sftp.makeDirectory(path)
        } catch (e: Exception) {
            callback.onError(Sftp.errorCode(e))
            // Returning here keeps onSuccess from also being called after onError.
            return@execute
        }
        callback.onSuccess()
    }

    override fun stat(path: String, callback: IStatCallback) = executor.execute {
        val attrs = try {
            sftp.stat(path)
        } catch (e: Exception) {
            callback.onError(Sftp.errorCode(e))
            return@execute
        }
        callback.onSuccess(attrs)
    }

    override fun listPathNoLoading(path: String) = executor.execute {
        try {
            // The whole list is replaced at once; on failure the previous listing stays.
            entries.value = sftp.readDirectory(path).map { it.toEntry() }
        } catch (e: Exception) {
            propagateErrorMessage(Sftp.errorCode(e))
        }
    }

    override fun propagateErrorMessage(errorCode: Int) {
        errorMessages.tryEmit(SftpOptions.getErrorByCode(errorCode))
    }

    override fun close() {
        // Queued calls never run, so their callbacks are never called.
        executor.shutdownNow()
        client.dispose()
    }

    /**
     * The mask keeps the nine rwx bits: for example, 0x81ED, a regular file with mode 0755, gives
     * "755".
     */
    private fun FileAttributes.toEntry() = FileSystemEntry(
        name,
        Integer.toOctalString(permissions and 0x1FF),
        size,
        type == FileAttributes.TYPE_DIRECTORY,
        modifiedTime,
        type == FileAttributes.TYPE_LINK,
    )
}
