/*
 * An open SFTP file-system session of a connection, as the SFTP holders keep it: the home folder
 * and the last listed folder's entries as flows, folder creation and stat with the native
 * library's callbacks, error texts for the browser, and the SFTP handle the transfers use.
 */
package com.valmenex.torsano.libtermius.wrappers.sftp

import com.valmenex.torsano.libtermius.sftp.IGeneralCallback
import com.valmenex.torsano.libtermius.sftp.IStatCallback
import com.valmenex.torsano.libtermius.sftp.Sftp
import filesystem.FileSystemEntry
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface FileSystemSession {
    val sessionId: Int
    val sftp: Sftp

    /** The network the session was opened on, or empty when unknown. */
    val networkName: String

    /** Empty until the server has told the home folder. */
    val homePath: StateFlow<String>
    val entries: StateFlow<List<FileSystemEntry>>
    val errorMessages: SharedFlow<String>

    fun makeDirectory(path: String, callback: IGeneralCallback)
    fun stat(path: String, callback: IStatCallback)

    /** Lists the folder into entries, without showing a loading state. */
    fun listPathNoLoading(path: String)

    /** Sends the text of an SFTP status code to errorMessages. */
    fun propagateErrorMessage(errorCode: Int)
    fun close()
}
