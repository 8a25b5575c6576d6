/*
 * Holds personal subscription state: the plan, its status, lifecycle flags such as refunded and
 * cancelable, timestamps as strings and a nested current period. Every field is non-null.
 */
package account

data class PersonalSubscriptionResponseGrpc(
    val planType: String,
    val refunded: Boolean,
    val autoRenew: Boolean,
    val revokable: Boolean,
    val cancelable: Boolean,
    val reactivatable: Boolean,
    val verbosePlanName: String,
    val platform: String,
    val updatedAt: String,
    val currentPeriod: CurrentPeriodResponseGrpc,
    val validUntil: String,
    val createdAt: String,
    val status: String,
    val now: String,
)
