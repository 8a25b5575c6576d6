/*
 * Captures a subscription's plan type, Pro mode flag and access periods at one moment.
 */
package app.chooseplan.flow

internal data class SubscriptionStateSnapshot(
    val planType: String,
    val isProModeActive: Boolean,
    val accessPeriods: List<AccessPeriod>,
)
