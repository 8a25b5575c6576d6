/*
 * The billing period as billing purchase URLs name it.
 */
package com.server.auditor.ssh.client.ui.domain

enum class BillingPurchaseUrlPeriod {
    MONTH,
    YEAR
}
