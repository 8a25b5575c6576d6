/*
 * Holds trial state; downgradedFrom is the only nullable field.
 */
package account

data class TrialResponseGrpc(
    val isActive: Boolean,
    val validUntil: String,
    val createdAt: String,
    val downgradedFrom: String?,
    val trialType: String
)
