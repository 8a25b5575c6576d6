/*
 * Lists every destination or action the plan-choosing flow can emit, and each case carries the
 * data its target needs. The interface is sealed, so a `when` that covers every case stops
 * compiling once a new case is added until it is handled there.
 */
package app.chooseplan.flow

import com.server.auditor.ssh.client.billing.AcknowledgeSubscriptionInfo
import com.server.auditor.ssh.client.billing.BillingSubscriptionType
import com.server.auditor.ssh.client.ui.chooseplan.data.ChoosePlanSubscriptionTerm
import com.server.auditor.ssh.client.ui.chooseplan.data.DeactivateToPlanType
import com.server.auditor.ssh.client.ui.chooseplan.data.EndOfTrialTargetAction

sealed interface ChoosePlanNavigation {
    /**
     * The cases without data are data objects, so two emissions of the same case are equal and
     * print their own name.
     */
    data object CloseFlow : ChoosePlanNavigation
    data object NavigateToRestoreProSubscriptionScreen : ChoosePlanNavigation
    data class PurchaseProSubscription(
        val isUserInitiated: Boolean,
        val billingSubscriptionType: BillingSubscriptionType
    ) : ChoosePlanNavigation

    /**
     * Carries a URL that is already built, so the receiver only has to open it.
     */
    data class OpenBillingPage(val billingPageUrl: String) : ChoosePlanNavigation
    data class NavigateToProcessingProPurchaseScreen(
        val purchasedSubscriptionInfo: AcknowledgeSubscriptionInfo
    ) : ChoosePlanNavigation

    data class NavigateToKeepProBenefitsScreen(val selectedSubscriptionTerm: ChoosePlanSubscriptionTerm) :
        ChoosePlanNavigation

    data class NavigateToTrialExtensionScreen(
        val isUserInitiated: Boolean,
        val selectedSubscriptionTerm: ChoosePlanSubscriptionTerm
    ) : ChoosePlanNavigation

    /**
     * All four flags are required and have no defaults, so the emitter must set each one.
     */
    data class NavigateToInviteTeamMembersScreen(
        val isNeedCreateTeam: Boolean,
        val isNeedShowSuccessScreen: Boolean,
        val canSkipInvitationsStep: Boolean,
        val canNavigateBack: Boolean
    ) : ChoosePlanNavigation

    data class NavigateToTeamDeactivationProgressScreen(
        val deactivateToPlanType: DeactivateToPlanType
    ) : ChoosePlanNavigation

    /**
     * `teamMembersCount` is a plain Int and is not range-checked here.
     */
    data class NavigateToKeepTeamMembersScreen(
        val targetAction: EndOfTrialTargetAction,
        val selectedSubscriptionTerm: ChoosePlanSubscriptionTerm,
        val teamMembersCount: Int
    ) : ChoosePlanNavigation
}
