/*
 * Pairs a nullable file-system session with a nullable connection that stays reassignable.
 */
package app.terminal.sessions

import com.valmenex.torsano.libtermius.wrappers.sftp.FileSystemSession
import com.server.auditor.ssh.client.models.connections.Connection

data class SftpConnectionHolder(val session: FileSystemSession?, var connection: Connection?)
