/*
 * Holds a user's account state in plain form, with timestamps kept as strings.
 */
package account

/**
 * userId, authorizedFeatures, currentPeriod, promotions and the profile strings may be null, while
 * featureToggles is non-null, so any code building this must supply it.
 */
data class AccountResponseGrpc(
    val id: Int,
    val userId: Int?,
    val email: String,
    val isEmailConfirmed: Boolean,
    val needToUpdateSubscription: Boolean,
    val proMode: Boolean,
    val twoFactorAuth: Boolean,
    val team: Boolean,
    val featureToggles: FeatureTogglesResponse,
    val authorizedFeatures: AuthorizedFeaturesResponse?,
    val expiredScreenType: String?,
    val updatedAt: String,
    val registeredAt: String,
    val now: String,
    val planType: String,
    val userType: String,
    val countryCode: String?,
    val currentPeriod: CurrentPeriodResponse?,
    val fullName: String?,
    val company: String?,
    val address: String?,
    val teamDisplayName: String?,
    val hasSSO: Boolean,
    val promotions: PromotionsResponse?
)
