/*
 * Creates a named directory inside a parent path through a file system session, then refreshes the
 * parent's listing when the asynchronous result arrives.
 */
package sftp.transfer

import com.valmenex.torsano.libtermius.sftp.IGeneralCallback
import com.valmenex.torsano.libtermius.wrappers.sftp.FileSystemSession

internal class SftpDirectoryCreator {
    fun createDirectory(
        session: FileSystemSession,
        path: String,
        name: String,
    ) {
        // joinPath adds a slash only when the parent lacks one, so "/var" and "tmp" give
        // "/var/tmp".
        val directoryAbsPath = path.joinPath(name)
        session.makeDirectory(
            directoryAbsPath,
            MakeDirectoryCallback(
                session = session,
                path = path,
            ),
        )
    }

    // Refreshes the listing of the parent directory whether or not creation succeeded
    private class MakeDirectoryCallback(
        private val session: FileSystemSession,
        private val path: String,
    ) : IGeneralCallback {
        override fun onError(errorCode: Int) {
            // Errors are reported through the session, and nothing is thrown back to the caller.
            session.propagateErrorMessage(errorCode)
            session.listPathNoLoading(path)
        }

        override fun onSuccess() {
            session.listPathNoLoading(path)
        }
    }
}
