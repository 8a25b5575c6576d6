/*
 * Converts the account section of a bulk account message into AccountResponseGrpc. Scalar fields are
 * copied directly, while feature toggles, authorized features, current period and promotions each
 * go through their own mapper extension.
 */
package account

import unnamed.BulkAccountV2OuterClass.AccountV2

/**
 * expiredScreenType is stored as its enum constant's name string, so renaming that constant
 * changes the mapped value.
 */
fun AccountV2.toAccount(): AccountResponseGrpc = AccountResponseGrpc(
    id = id,
    userId = userId,
    email = email,
    isEmailConfirmed = isEmailConfirmed,
    needToUpdateSubscription = needToUpdateSubscription,
    proMode = proMode,
    twoFactorAuth = twoFactorAuth,
    team = team,
    featureToggles = featureToggles.toFeatureToggles(),
    authorizedFeatures = authorizedFeatures.toAuthorizedFeatures(),
    expiredScreenType = expiredScreenType.name,
    updatedAt = updatedAt,
    registeredAt = registeredAt,
    now = now,
    planType = planType,
    userType = userType,
    countryCode = countryCode,
    currentPeriod = currentPeriod.toCurrentPeriod(),
    fullName = fullName,
    company = company,
    address = address,
    teamDisplayName = teamDisplayName,
    hasSSO = hasSso,
    promotions = PromotionsMapper.toPromotionsResponse(promotions),
)
