/*
 * Lists the navigation targets of the choose-plan flow that composables act on.
 */
package app.chooseplan.flow

import com.server.auditor.ssh.client.ui.chooseplan.data.ChoosePlanSubscriptionTerm
import com.server.auditor.ssh.client.ui.chooseplan.data.DeactivateToPlanType
import com.server.auditor.ssh.client.ui.chooseplan.data.EndOfTrialTargetAction

/**
 * Parameterless targets are data objects and can be compared by identity. Targets that need
 * context carry it as data class fields.
 */
internal sealed interface ChoosePlanNavigationEvent {
    data object NavigateBack : ChoosePlanNavigationEvent
    data object CloseFlow : ChoosePlanNavigationEvent
    data object NavigateToTrialExtensionProgressScreen : ChoosePlanNavigationEvent
    /**
     * Carries the end-of-trial action, the subscription term and the current team member count,
     * which the keep-members screen needs.
     */
    data class NavigateToKeepTeamMembersScreen(
        val targetAction: EndOfTrialTargetAction,
        val subscriptionTerm: ChoosePlanSubscriptionTerm,
        val teamMembersCount: Int
    ) : ChoosePlanNavigationEvent

    /**
     * Carries only the plan type that the team is being deactivated to.
     */
    data class NavigateToTeamDeactivationProgressScreen(
        val deactivateToPlanType: DeactivateToPlanType
    ) : ChoosePlanNavigationEvent
}
