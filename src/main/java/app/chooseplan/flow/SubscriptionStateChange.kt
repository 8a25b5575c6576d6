/*
 * Pairs the subscription state before a change with the state after it.
 */
package app.chooseplan.flow

internal data class SubscriptionStateChange(
    val from: SubscriptionStateSnapshot,
    val to: SubscriptionStateSnapshot
)
