/*
 * Merges the shell history read from a host into the app's list of recent commands: each command
 * once, the latest last, at most MAX_COMMANDS. Runs on its own thread.
 */
package history

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class HistoryCommandsRunnable(private val commands: List<String>) : Runnable {

    override fun run() {
        val added = commands.map { it.trim() }.filter { it.isNotEmpty() }
        if (added.isEmpty()) return
        recent.update { current -> (current - added.toSet() + added.distinct()).takeLast(MAX_COMMANDS) }
    }

    companion object {
        const val MAX_COMMANDS = 500
        private val recent = MutableStateFlow<List<String>>(emptyList())
        val recentCommands: StateFlow<List<String>> = recent
    }
}
