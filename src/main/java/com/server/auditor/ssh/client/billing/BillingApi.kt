/*
 * The app's client of the store's billing service: which of the app's subscriptions the account
 * has bought. Purchases of products the app does not sell are left out.
 */
package com.server.auditor.ssh.client.billing

import storebilling.StoreBilling

class BillingApi(private val store: StoreBilling) {

    fun queryPurchasedSubscriptions(): List<AcknowledgeSubscriptionInfo> =
        store.queryPurchases().mapNotNull { purchase ->
            BillingSubscriptionType.entries.firstOrNull { it.name == purchase.productId }
                ?.let { AcknowledgeSubscriptionInfo(it, purchase.purchaseToken) }
        }

    companion object {
        fun create(): BillingApi = BillingApi(StoreBilling())
    }
}
