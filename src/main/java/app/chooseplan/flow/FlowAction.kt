/*
 * Closed set of navigation commands for the flow, so an exhaustive when must handle every case.
 */
package app.chooseplan.flow

sealed interface FlowAction {
    data object NavigateBack : FlowAction
    data object CloseFlow : FlowAction
    /**
     * Invitations are untyped, so receivers must cast the elements themselves.
     */
    data class NavigateToCreateTeamTrialProgressScreen(
        val teamName: String,
        val isNeedCreateTeam: Boolean,
        val isNeedShowSuccessScreen: Boolean,
        val invitations: List<*>,
    ) : FlowAction
}
