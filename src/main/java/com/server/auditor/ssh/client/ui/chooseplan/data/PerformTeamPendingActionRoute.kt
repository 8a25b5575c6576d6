/*
 * The screens of the flow that finishes a team's pending action (keep members, then progress, then
 * the result), as routes on its back stack.
 */
package com.server.auditor.ssh.client.ui.chooseplan.data

sealed interface PerformTeamPendingActionRoute {
    data object KeepTeamMembers : PerformTeamPendingActionRoute
    data object Progress : PerformTeamPendingActionRoute
    data object Success : PerformTeamPendingActionRoute
    data object Error : PerformTeamPendingActionRoute
}
