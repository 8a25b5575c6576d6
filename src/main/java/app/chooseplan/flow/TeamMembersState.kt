/*
 * The team members list of the keep-members screen: still loading, or the loaded rows.
 */
package app.chooseplan.flow

sealed interface TeamMembersState {
    data object Loading : TeamMembersState
    data class Loaded(val members: List<EndOfTrialKeepTeamMemberItemData>) : TeamMembersState
}
