/*
 * Lists the navigation targets a session logs screen can request; only the team vault setup flow
 * carries data, an analytics funnel id.
 */
package app.sessionlogs.model

sealed interface NavigationEvent {
    data object OpenFeatureScreen : NavigationEvent
    data object OpenCreateAccountScreen : NavigationEvent
    data class OpenSetupTeamVaultFlow(
        val analyticsFunnelId: String
    ) : NavigationEvent
    data object OpenInviteMembersScreen : NavigationEvent
    data object OpenChoosePlanScreen : NavigationEvent
    data object OpenViewLogsOnDesktopPromoScreen : NavigationEvent
    data object OpenManageLogsScreen : NavigationEvent
}
