/*
 * Stand-in for the app store's billing service (its client library is not served here). It holds
 * the subscriptions the account has bought in the store, and it starts with none, so every check
 * sees an unpaid account. Only test code records a purchase (purchaseForTest); no start, setting
 * or screen of the app does.
 */
package storebilling

import androidx.annotation.VisibleForTesting
import java.util.concurrent.CopyOnWriteArrayList

data class StorePurchase(val productId: String, val purchaseToken: String)

object StoreBilling {
    private val purchases = CopyOnWriteArrayList<StorePurchase>()

    fun queryPurchases(): List<StorePurchase> = purchases.toList()

    @VisibleForTesting
    fun purchaseForTest(purchase: StorePurchase) {
        purchases += purchase
    }

    @VisibleForTesting
    fun resetForTest() {
        purchases.clear()
    }
}
