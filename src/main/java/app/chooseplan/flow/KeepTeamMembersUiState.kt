/*
 * Pairs the selected end-of-trial target action with the team members state.
 */
package app.chooseplan.flow

import com.server.auditor.ssh.client.ui.chooseplan.data.EndOfTrialTargetAction

data class KeepTeamMembersUiState(
    val targetAction: EndOfTrialTargetAction,
    val teamMembersState: TeamMembersState
)
