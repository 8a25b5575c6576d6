/*
 * Holds a team subscription in plain form; plan type and status are enum names as strings, and
 * timestamps stay unparsed strings.
 */
package account

data class TeamSubscriptionResponseGrpc(
    val planType: String,
    val refunded: Boolean,
    val autoRenew: Boolean,
    val revokable: Boolean,
    val cancelable: Boolean,
    val reactivatable: Boolean,
    val verbosePlanName: String,
    val platform: String,
    val updatedAt: String,
    val currentPeriod: CurrentPeriodResponse,
    val validUntil: String,
    val createdAt: String,
    val status: String,
    val now: String
)
