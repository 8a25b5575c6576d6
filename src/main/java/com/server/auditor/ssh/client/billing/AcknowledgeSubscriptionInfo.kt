/*
 * A purchased subscription as it is acknowledged with the billing backend.
 */
package com.server.auditor.ssh.client.billing

data class AcknowledgeSubscriptionInfo(
    val subscriptionType: BillingSubscriptionType,
    val purchaseToken: String
)
