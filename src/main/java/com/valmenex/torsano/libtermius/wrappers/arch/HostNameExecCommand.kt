/*
 * Runs a host name lookup on a session. When the command exits with status zero and prints a
 * non-empty first line, it stores that name in HostNameRegistry under the session id.
 */
package com.valmenex.torsano.libtermius.wrappers.arch

import app.terminal.sessions.HostNameRegistry

class HostNameExecCommand(private val sessionId: Int) : ExecCommand() {

    private companion object {
        const val HOST_NAME_COMMAND = "uname -n\n"
        const val HOST_NAME_SHORT_NAME = "[Host Name Script]"
    }

    override val command: String
        get() = HOST_NAME_COMMAND

    override val shortName: String
        get() = HOST_NAME_SHORT_NAME

    override val alternativeExecCommand: ExecCommand?
        get() = null

    override fun onResponse(status: Int, response: String): Boolean {
        if (status != 0) return false
        // The host name is the first line of the trimmed output
        val hostName = response.trim().lineSequence().first().trim()
        if (hostName.isEmpty()) return false

        HostNameRegistry.putHostName(sessionId, hostName)
        return true
    }

    override fun onError(type: Int, code: Int, message: String) {}
}
