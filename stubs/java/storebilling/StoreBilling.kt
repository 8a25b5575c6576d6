/*
 * Stand-in for the app store's billing service (its client library is not served here). Asked
 * which subscriptions the account has bought, it answers none, so every purchase, trial and expiry
 * check sees an unpaid account; no start, setting or screen of the app changes that. A test that
 * needs a paid store hands the app's billing client a store of its own.
 */
package storebilling

data class StorePurchase(val productId: String, val purchaseToken: String)

open class StoreBilling {
    /** The subscriptions bought in the store: none on this device. */
    open fun queryPurchases(): List<StorePurchase> = emptyList()
}
