/*
 * The account section of the bulk account: identity, plan, flags, current period, promotions,
 * authorized features and feature toggles.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only email lacks a default, so an account object without it fails to decode. Every other key may
 * be missing: the flags become false and the optional values become null. featureToggles is the
 * exception: it falls back to an empty FeatureTogglesResponse instead of null, so callers can read
 * featureToggles.encryptionSchema without checking the toggles for null.
 */
@Serializable
data class AccountResponse(
    val email: String,
    @SerialName("plan_type") val planType: String? = null,
    @SerialName("is_email_confirmed") val isEmailConfirmed: Boolean = false,
    @SerialName("has_sso") val hasSSO: Boolean = false,
    @SerialName("user_id") val userId: Long? = null,
    @SerialName("two_factor_auth") val twoFactorAuth: Boolean = false,
    @SerialName("full_name") val fullName: String? = null,
    val now: String? = null,
    @SerialName("user_type") val userType: String? = null,
    val team: Boolean = false,
    @SerialName("pro_mode") val proMode: Boolean = false,
    @SerialName("current_period") val currentPeriod: CurrentPeriodResponse? = null,
    @SerialName("expired_screen_type") val expiredScreenType: String? = null,
    val promotions: PromotionsResponse? = null,
    @SerialName("authorized_features") val authorizedFeatures: AuthorizedFeaturesResponse? = null,
    @SerialName("feature_toggles") val featureToggles: FeatureTogglesResponse = FeatureTogglesResponse()
)

/**
 * encryptionSchema is the only toggle and is null when the server omits it. TeamResponse carries
 * its own encryptionSchema separately.
 */
@Serializable
data class FeatureTogglesResponse(@SerialName("encryption_schema") val encryptionSchema: String? = null)
