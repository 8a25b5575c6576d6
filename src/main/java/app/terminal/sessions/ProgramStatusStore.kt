/*
 * Keeps every session's program-status reports in one immutable nested map published through a
 * StateFlow, so observers always see a whole update. applyReport merges one report with a
 * compare-and-set retry loop and returns that session's map. removeSession, removeExited and
 * removeClosing drop a session, or the reports in given states. Each write replaces the outer map
 * and removes a session whose map becomes empty, so a session key never maps to an empty map.
 */
package app.terminal.sessions

import com.torsano.terminal.emulator.TerminalEmulator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Accumulated program-status reports, keyed by session ID.
 *
 * Each session has a map of reports keyed by report ID. A report replaces the entry with its ID,
 * while a state-5 report removes its ID and child rows, or clears the session when its ID is empty.
 */
object ProgramStatusStore {

    /**
     * Reports whose state is 1 or 3 are dropped by removeClosing.
     */
    private val closingStates = listOf(1, 3)

    /**
     * Reports whose state is 2 or 4 are dropped by removeExited.
     */
    private val exitedStates = listOf(2, 4)

    private val _states = MutableStateFlow<Map<Int, Map<String, TerminalEmulator.ProgramStatus>>>(emptyMap())
    val statesFlow: StateFlow<Map<Int, Map<String, TerminalEmulator.ProgramStatus>>> = _states.asStateFlow()

    /**
     * Merges [report] into the session's report map, returning the updated session map.
     *
     * - Other states: the entry is re-inserted last; the oldest entries beyond [MAX_ENTRIES] are dropped.
     * - State 5 with empty ID: clear all session entries.
     * - State 5 with ID: remove the ID and all ID-prefixed child rows.
     */
    fun applyReport(sessionId: Int, report: TerminalEmulator.ProgramStatus): Map<String, TerminalEmulator.ProgramStatus> {
        // Retries until no other writer changed the map between the read and compareAndSet, so a
        // concurrent update is never overwritten.
        while (true) {
            val current = _states.value
            val currentSessionMap = current[sessionId].orEmpty()
            val updatedSessionMap = pruneEntries(currentSessionMap, report)
            val updatedAll = when {
                updatedSessionMap.isEmpty() -> current - sessionId
                else -> current + (sessionId to updatedSessionMap)
            }
            if (_states.compareAndSet(current, updatedAll)) {
                // Reads back from the stored map, giving an empty map when the session was
                // removed.
                return updatedAll[sessionId].orEmpty()
            }
        }
    }

    /**
     * For a state-5 report with ID "a", keys "a" and "a/x" are removed but "ab" stays, because
     * child rows must match with the slash.
     */
    private fun pruneEntries(
        currentSessionMap: Map<String, TerminalEmulator.ProgramStatus>,
        report: TerminalEmulator.ProgramStatus,
    ): Map<String, TerminalEmulator.ProgramStatus> = when {
        // Removing the ID before adding it moves the entry to the end of insertion order, which
        // limitSize treats as newest.
        report.state != 5 ->
            limitSize((currentSessionMap - report.id) + (report.id to report))
        report.id.isEmpty() -> emptyMap()
        else -> currentSessionMap.filterKeys { key ->
            key != report.id && !key.startsWith("${report.id}/")
        }
    }

    private fun limitSize(
        reports: Map<String, TerminalEmulator.ProgramStatus>,
    ): Map<String, TerminalEmulator.ProgramStatus> {
        // Example: 257 entries give an overflow of 1, so only the first-inserted entry is dropped.
        val overflow = reports.size - MAX_ENTRIES
        if (overflow <= 0) return reports
        return reports.entries.drop(overflow).associate { it.key to it.value }
    }

    fun removeSession(sessionId: Int) {
        _states.update { it - sessionId }
    }

    fun removeExited(sessionId: Int) {
        updateReports(sessionId) { _, report -> report.state in exitedStates }
    }

    fun removeClosing(sessionId: Int) {
        updateReports(sessionId) { _, report -> report.state in closingStates }
    }

    private fun updateReports(
        sessionId: Int,
        remove: (String, TerminalEmulator.ProgramStatus) -> Boolean,
    ) {
        // An unknown session leaves the map unchanged; otherwise matching rows are filtered out
        // and an emptied session is removed.
        _states.update { current ->
            val currentEntries = current[sessionId] ?: return@update current
            val updatedEntries = currentEntries.filterNot { (rowId, report) ->
                remove(rowId, report)
            }
            when {
                updatedEntries.isEmpty() -> current - sessionId
                else -> current + (sessionId to updatedEntries)
            }
        }
    }

    private const val MAX_ENTRIES = 256
}
