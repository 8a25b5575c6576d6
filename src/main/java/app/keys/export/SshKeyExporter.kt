/*
 * Writes an SSH key's public key text to a document addressed by a content URI and reports the
 * outcome through a callback. exportKey returns at once; a new coroutine opens the document in
 * write mode and writes on ioDispatcher, then calls the callback from that coroutine rather than
 * the caller's thread. IOExceptions are logged and turned into onError.
 */
package app.keys.export

import android.content.ContentResolver
import android.net.Uri
import android.os.ParcelFileDescriptor
import app.logging.ErrorLogger
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import io.sentry.instrumentation.file.SentryFileWriter
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Class responsible for exporting the public key of an SshKey and saving it as a file
 */
internal class SshKeyExporter(
    private val ioDispatcher: CoroutineDispatcher,
    private val contentResolver: ContentResolver,
    private val exceptionLogger: ErrorLogger,
) {
    /**
     * Callback notified about the result of the export
     */
    interface ExportCallback {
        /**
         * Called when export is successfully completed
         */
        fun onSuccess()

        /**
         * Called when export failed
         */
        fun onError()
    }

    /**
     * Exports given SshKey and saves it into location represented by document uri
     *
     * @param keyToExport SshKey to be exported
     * @param uri document uri pointing to location where the SshKey should be saved
     * @param callback callback notified about the result of the export
     */
    fun exportKey(
        keyToExport: SshKeyDBModel,
        uri: Uri,
        callback: ExportCallback,
    ) {
        // Each call gets its own scope with a SupervisorJob; no reference to the scope is kept, so
        // a running export cannot be cancelled from outside.
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        scope.launch {
            var writer: SentryFileWriter? = null
            try {
                withContext(ioDispatcher) {
                    // "wt" truncates, so a shorter key replaces a longer file whole; a document that
                    // cannot be opened is an error, and the descriptor is closed after writing.
                    val parcelFileDescriptor: ParcelFileDescriptor = contentResolver.openFileDescriptor(uri, "wt")
                        ?: throw IOException("Cannot open $uri")
                    parcelFileDescriptor
                        .use {
                            writer = SentryFileWriter(it.fileDescriptor)
                            writer?.run {
                                write(keyToExport.publicKey)
                                flush()
                                close()
                                // Clearing writer after close tells the finally block there is
                                // nothing left to close; if write or flush throws, writer is still
                                // set and is closed there.
                                writer = null
                            }
                        }
                }
                // Runs on the scope's Dispatchers.IO thread, so a callback that touches UI must
                // switch threads itself.
                callback.onSuccess()
            } catch (ex: IOException) {
                exceptionLogger.log(ex)
                callback.onError()
            } finally {
                // Errors while closing are only logged, so they never replace the onSuccess or
                // onError call already made.
                try {
                    writer?.close()
                } catch (ex: IOException) {
                    exceptionLogger.log(ex)
                }
            }
        }
    }
}
