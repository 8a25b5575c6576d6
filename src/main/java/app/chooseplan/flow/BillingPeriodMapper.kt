/*
 * Maps the chosen subscription term to the period used in billing purchase URLs.
 */
package app.chooseplan.flow

import com.server.auditor.ssh.client.ui.chooseplan.data.ChoosePlanSubscriptionTerm
import com.server.auditor.ssh.client.ui.domain.BillingPurchaseUrlPeriod

/**
 * The `when` covers every term and has no else branch, so a new term fails to compile until it is
 * mapped here.
 */
internal fun ChoosePlanSubscriptionTerm.toBillingPurchaseUrlPeriod(): BillingPurchaseUrlPeriod =
    when (this) {
        ChoosePlanSubscriptionTerm.Monthly -> BillingPurchaseUrlPeriod.MONTH
        ChoosePlanSubscriptionTerm.Annual -> BillingPurchaseUrlPeriod.YEAR
    }
