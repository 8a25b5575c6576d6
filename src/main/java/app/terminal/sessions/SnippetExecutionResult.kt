/*
 * The exit code of a snippet run in a session, published as a StateFlow (null until the remote
 * command has exited).
 */
package app.terminal.sessions

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SnippetExecutionResult {
    private val exitCodeState = MutableStateFlow<Int?>(null)
    val exitCode: StateFlow<Int?> = exitCodeState.asStateFlow()

    fun setExitCode(code: Int) {
        exitCodeState.value = code
    }
}
