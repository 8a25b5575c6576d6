/*
 * The subscriptions the app can buy through the store's billing.
 */
package com.server.auditor.ssh.client.billing

enum class BillingSubscriptionType {
    ProMonthly,
    ProAnnual
}
