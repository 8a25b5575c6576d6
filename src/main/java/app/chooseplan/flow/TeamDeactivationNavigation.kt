/*
 * Signals how team deactivation ends: success with the resulting plan, or error.
 */
package app.chooseplan.flow

import com.server.auditor.ssh.client.ui.chooseplan.data.DeactivateToPlanType

internal sealed class TeamDeactivationNavigation() {
    /**
     * The success case carries the plan type the team was moved to, for the success screen.
     */
    data class NavigateToSuccessScreen(
        val deactivatedToPlanType: DeactivateToPlanType
    ) : TeamDeactivationNavigation()

    data object NavigateToErrorScreen : TeamDeactivationNavigation()
}
