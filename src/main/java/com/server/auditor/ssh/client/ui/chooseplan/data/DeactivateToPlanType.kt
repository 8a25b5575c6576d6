/*
 * The plan a team account falls back to when the team is deactivated.
 */
package com.server.auditor.ssh.client.ui.chooseplan.data

enum class DeactivateToPlanType {
    Starter,
    Pro
}
