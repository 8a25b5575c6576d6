/*
 * The subscription terms a plan can be bought for.
 */
package com.server.auditor.ssh.client.ui.chooseplan.data

enum class ChoosePlanSubscriptionTerm {
    Monthly,
    Annual
}
