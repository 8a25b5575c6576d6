/*
 * Converts a SubscriptionV2 message into a PersonalSubscriptionResponseGrpc, copying fields one to
 * one and turning the enum fields into their constant names.
 */
package account

import unnamed.BulkAccountV2OuterClass.SubscriptionV2

object PersonalSubscriptionMapper {

    /**
     * planType and status become enum constant name strings, and currentPeriod is converted by
     * CurrentPeriodMapper.
     */
    fun toPersonalSubscriptionResponse(v: SubscriptionV2) = PersonalSubscriptionResponseGrpc(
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
        now = v.now
    )
}
