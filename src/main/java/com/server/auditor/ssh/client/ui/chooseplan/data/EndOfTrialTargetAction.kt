/*
 * What the user chose to do with the team when the trial ended: buy the team plan, or deactivate
 * the team and keep a personal plan.
 */
package com.server.auditor.ssh.client.ui.chooseplan.data

enum class EndOfTrialTargetAction {
    PurchaseTeam,
    DeactivateTeam
}
