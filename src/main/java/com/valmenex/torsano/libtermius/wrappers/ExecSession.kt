/*
 * An SSH connection that runs one-off commands (snippets) on exec channels, outside a terminal.
 */
package com.valmenex.torsano.libtermius.wrappers

import com.valmenex.torsano.libtermius.SshClient
import java.io.OutputStream

class ExecSession(private val sshClient: SshClient) {
    /** Runs the command, its output going to [output]; returns the exit status (-1 if none). */
    fun run(command: String, output: OutputStream): Int = sshClient.exec(command, output)

    fun close() = sshClient.disconnect()
}
