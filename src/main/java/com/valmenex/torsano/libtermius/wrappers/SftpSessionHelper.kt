/*
 * Opens, finds and closes the SFTP sessions of the app. A session is an SSH connection without a
 * shell whose SFTP channel is wrapped in a file-system session and kept, with its connection, in
 * the session registry under the connection's session id. The copy queue holds the tasks a "copy"
 * picked until they are pasted into another session.
 */
package com.valmenex.torsano.libtermius.wrappers

import app.terminal.sessions.SessionRegistry
import app.terminal.sessions.SftpConnectionHolder
import client.ClientStateListener
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.models.connections.Connection
import com.valmenex.torsano.libtermius.wrappers.options.SftpOptions
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions
import com.valmenex.torsano.libtermius.wrappers.sftp.FileSystemSession
import com.valmenex.torsano.libtermius.wrappers.sftp.SftpFileSystemSession
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.SftpTransferTask

class SftpSessionHelper {
    val copyTasksQueue = ArrayDeque<SftpTransferTask>()

    fun getSession(sessionId: Int): FileSystemSession? = SessionRegistry.getStateHolder(sessionId)?.session

    /**
     * Connects with the options and opens SFTP; onResult gets the registered session, or null and
     * the failure text.
     */
    fun connectSftpSession(
        sshOptions: SshOptions,
        connection: Connection?,
        networkName: String,
        onResult: (FileSystemSession?, String?) -> Unit,
    ) {
        val client = LibTorsanoSshClient(sshOptions)
        client.setOnClientStateChangedListener(object : ClientStateListener {
            override fun onConnected() {
                client.openSftp()
                val sftp = client.sftp
                if (sftp == null) {
                    client.dispose()
                    onResult(null, SftpOptions.getErrorByCode(6))
                    return
                }
                val session = SftpFileSystemSession(sshOptions.sessionId, sftp, client, networkName)
                SessionRegistry.setState(sshOptions.sessionId, SftpConnectionHolder(session, connection))
                // The keep-alive service holds the session too, and runs its transfers.
                SessionManager.getInstance().bindSessionStorageService(TermiusApplication.getAppContext())
                onResult(session, null)
            }

            override fun onDisconnected() {}

            override fun onFailed(errorId: Int, errorCode: Int, errorMessage: String) {
                onResult(null, errorMessage)
            }
        })
        client.connect()
    }

    /** Closes the session; with removeHolder its tab's holder leaves the registry too. */
    fun disconnectSftpSession(sessionId: Int, removeHolder: Boolean) {
        SessionRegistry.getStateHolder(sessionId)?.session?.close()
        if (removeHolder) {
            SessionRegistry.removeState(sessionId)
        }
    }

    /** Closes the sessions opened on the network, or all of them for an empty name. */
    fun disconnectAllSftpSessions(networkName: String) {
        SessionRegistry.getStateHolderIds().forEach { id ->
            val session = getSession(id)
            if (networkName.isEmpty() || session?.networkName == networkName) {
                disconnectSftpSession(id, true)
            }
        }
    }
}
