/*
 * Asks the host for its operating system (uname -s) and keeps the first line of the answer, e.g.
 * "Linux" or "Darwin", for the client's OS type.
 */
package com.valmenex.torsano.libtermius.wrappers.arch

class OsDetectExecCommand : ExecCommand() {

    @Volatile
    var osName: String? = null
        private set

    override val command: String = "uname -s\n"
    override val shortName: String = "[OS Detect Script]"
    override val alternativeExecCommand: ExecCommand? = null

    override fun onResponse(status: Int, response: String): Boolean {
        val name = response.trim().lineSequence().firstOrNull()?.trim()
        if (status != 0 || name.isNullOrEmpty()) return false
        osName = name
        return true
    }
}
