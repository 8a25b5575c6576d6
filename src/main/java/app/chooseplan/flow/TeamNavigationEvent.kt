/*
 * A navigation event type for the team flow, with one target: the invite-colleagues screen.
 */
package app.chooseplan.flow

internal sealed class TeamNavigationEvent {
    data object NavigateToInviteColleaguesScreen : TeamNavigationEvent()
}
