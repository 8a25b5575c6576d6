/*
 * Reads the last commands of the user's bash history on the host; when there is none it falls back
 * to the zsh history, whose extended lines ": <time>:<duration>;<command>" are cut to the command.
 */
package com.valmenex.torsano.libtermius.wrappers.arch

open class FetchHistoryExecCommand : ExecCommand() {

    @Volatile
    var historyCommands: List<String> = emptyList()
        protected set

    override val command: String = "tail -n $HISTORY_SIZE ~/.bash_history\n"
    override val shortName: String = "[History Script]"
    override val alternativeExecCommand: ExecCommand? by lazy { ZshHistory(this) }

    override fun onResponse(status: Int, response: String): Boolean {
        val lines = response.lines().map { it.trim() }.filter { it.isNotEmpty() }
        if (status != 0 || lines.isEmpty()) return false
        historyCommands = lines
        return true
    }

    /** The zsh fallback; its result is stored on the command it stands in for. */
    private class ZshHistory(private val owner: FetchHistoryExecCommand) : FetchHistoryExecCommand() {
        override val command: String = "tail -n $HISTORY_SIZE ~/.zsh_history\n"
        override val alternativeExecCommand: ExecCommand? = null

        override fun onResponse(status: Int, response: String): Boolean {
            val commands = response.lines().joinToString("\n") { if (it.startsWith(": ")) it.substringAfter(';') else it }
            if (!super.onResponse(status, commands)) return false
            owner.historyCommands = historyCommands
            return true
        }
    }

    private companion object {
        const val HISTORY_SIZE = 500
    }
}
