/*
 * Holds program-supplied session titles and the set of sessions marked as renamed in one State, so
 * observers of the StateFlow get both together. A marked session reports no program title until
 * removeTitle clears both its title and its mark.
 */
package app.terminal.sessions

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** Program-provided title overrides keyed by session id. */
object ProgramTitleStore {

    data class State(
        val programTitles: Map<Int, String> = emptyMap(),
        val renamedSessionIds: Set<Int> = emptySet(),
    ) {
        fun getTitle(sessionId: Int): String? = if (sessionId in renamedSessionIds) {
            null
        } else {
            programTitles[sessionId]
        }
    }

    private val titleState = MutableStateFlow(State())
    val titleFlow: StateFlow<State> = titleState.asStateFlow()

    /**
     * An empty title removes the stored one, and the rename mark is left untouched.
     */
    fun setTitle(sessionId: Int, title: String) {
        titleState.update { current ->
            current.copy(
                programTitles = if (title.isEmpty()) {
                    current.programTitles - sessionId
                } else {
                    current.programTitles + (sessionId to title)
                },
            )
        }
    }

    /**
     * The mark stays until removeTitle, so later setTitle calls still store titles that getTitle
     * hides.
     */
    fun markRenamed(sessionId: Int) {
        titleState.update { current ->
            current.copy(renamedSessionIds = current.renamedSessionIds + sessionId)
        }
    }

    fun removeTitle(sessionId: Int) {
        titleState.update { current ->
            State(
                programTitles = current.programTitles - sessionId,
                renamedSessionIds = current.renamedSessionIds - sessionId,
            )
        }
    }
}
