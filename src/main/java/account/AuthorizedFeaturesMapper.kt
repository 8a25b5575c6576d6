/*
 * Copies each authorized-feature flag from the account message into AuthorizedFeaturesResponseGrpc
 * under the same name.
 */
package account

import unnamed.BulkAccountV2OuterClass.AccountV2.AuthorizedFeatures

/**
 * Called from toAccount; a new flag needs a matching field both here and in the response class.
 */
fun AuthorizedFeatures.toAuthorizedFeatures() =
    AuthorizedFeaturesResponseGrpc(
        showCreateTeamPromotions = showCreateTeamPromotions,
        showBell = showBell,
        generateMultiKeyPair = generateMultiKeyPair,
        showPresenceEffect = showPresenceEffect,
        showMultiKeyPromotion = showMultiKeyPromotion,
        isEligibleForTrialExtend = isEligibleForTrialExtend,
        multipleVaults = multipleVaults,
    )
