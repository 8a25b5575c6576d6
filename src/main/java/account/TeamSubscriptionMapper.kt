/*
 * Flattens a SubscriptionV2 message into a TeamSubscriptionResponseGrpc, copying scalar fields
 * directly.
 */
package account

import unnamed.BulkAccountV2OuterClass

object TeamSubscriptionMapper {
    @JvmStatic
    fun toSubscriptionResponse(
        v: BulkAccountV2OuterClass.SubscriptionV2
    ): TeamSubscriptionResponseGrpc {
        // Plan type and status are stored by their enum constant names, and the current period is
        // converted through CurrentPeriodMapper, so renaming those enum constants changes the
        // strings produced.
        return TeamSubscriptionResponseGrpc(
            planType = v.planType.name,
            refunded = v.refunded,
            autoRenew = v.autoRenew,
            revokable = v.revokable,
            cancelable = v.cancelable,
            reactivatable = v.reactivatable,
            verbosePlanName = v.verbosePlanName,
            platform = v.platform,
            updatedAt = v.updatedAt,
            currentPeriod = v.currentPeriod.toCurrentPeriod(),
            validUntil = v.validUntil,
            createdAt = v.createdAt,
            status = v.status.name,
            now = v.now,
        )
    }
}
