/*
 * Holds per-user feature authorization flags, filled field for field by toAuthorizedFeatures;
 * every flag is typed as a nullable Boolean.
 */
package account

data class AuthorizedFeaturesResponseGrpc(
    val showCreateTeamPromotions: Boolean?,
    val showBell: Boolean?,
    val generateMultiKeyPair: Boolean?,
    val showPresenceEffect: Boolean?,
    val showMultiKeyPromotion: Boolean?,
    val isEligibleForTrialExtend: Boolean?,
    val multipleVaults: Boolean?,
)
