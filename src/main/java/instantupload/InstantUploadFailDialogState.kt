/*
 * Why an instant upload to an SFTP session failed: the remote folder is missing or not writable
 * (both carry the request, so it can be retried in another folder), or another failure.
 */
package instantupload

import android.net.Uri

/** Files to upload and the remote folder they were meant for. */
data class InstantUploadRequest(val uris: List<Uri>, val remoteDirectory: String)

sealed class InstantUploadFailDialogState {
    data class RemoteDirectoryNotFound(val request: InstantUploadRequest) : InstantUploadFailDialogState()
    data class PermissionDenied(val request: InstantUploadRequest) : InstantUploadFailDialogState()
    data class Failed(val message: String) : InstantUploadFailDialogState()
}
