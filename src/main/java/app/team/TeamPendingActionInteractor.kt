/*
 * The team's pending action (what the team must do next, from the account sync), kept beside the
 * session-log settings; null when there is none.
 */
package app.team

import app.helpers.SessionLogRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class TeamPendingActionInteractor(private val sessionLogRepository: SessionLogRepository) {
    private val action = MutableStateFlow<String?>(null)
    val pendingAction: StateFlow<String?> = action

    fun setPendingAction(pendingAction: String?) {
        action.value = pendingAction
    }
}
