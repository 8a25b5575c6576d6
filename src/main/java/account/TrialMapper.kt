/*
 * Copies a TrialV2 message field by field into a TrialResponseGrpc, with no conversion or defaults
 * applied.
 */
package account

import unnamed.BulkAccountV2OuterClass

object TrialMapper {
    @JvmStatic
    fun toTrialResponse(
        v: BulkAccountV2OuterClass.TrialV2
    ): TrialResponseGrpc {
        return TrialResponseGrpc(
            isActive = v.isActive,
            validUntil = v.validUntil,
            createdAt = v.createdAt,
            downgradedFrom = v.downgradedFrom,
            trialType = v.trialType,
        )
    }
}
