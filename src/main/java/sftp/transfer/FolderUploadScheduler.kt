/*
 * Queues one upload task for a whole local folder, given as a storage document, into a remote
 * directory, and then starts the transfer runner.
 */
package sftp.transfer

import android.content.Context
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.SftpTaskManager
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.SftpTransferTask
import java.io.File
import storage.StorageDocument

internal class FolderUploadScheduler(
    private val sftpWorkScheduler: SftpWorkScheduler,
    private val sessionManager: SessionManager,
) {
    fun enqueueFolderUpload(
        sessionId: Int,
        documentFile: StorageDocument,
        path: String,
        context: Context,
    ) {
        val sourceUri = documentFile.uri
        val folderName = documentFile.name ?: return
        // With path "/home" and folder "pics", the target is "/home/pics"; at the root it becomes
        // "/pics".
        val targetPath = if (path == File.separator) {
            path + folderName
        } else {
            path + File.separator + folderName
        }

        // The source path is the folder's URI string, not a filesystem path.
        sessionManager.sftpTaskManager.addSftpTransferTask(
            SftpTransferTask.UploadFolder(
                id = SftpTaskManager.createNewTransferTaskId(),
                sourcePath = sourceUri.toString(),
                targetPath = targetPath,
                sessionId = sessionId,
            )
        )

        sftpWorkScheduler.ensureTransferRunning(context)
    }
}
