/*
 * Features the account may use; an absent flag is null.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each flag is a nullable Boolean that defaults to null, so it has three states: true, false or
 * not sent. This differs from AccountResponse, whose flags fall back to false. Callers must choose
 * what a null means.
 */
@Serializable
data class AuthorizedFeaturesResponse(
    @SerialName("show_multi_key_promotion") val showMultiKeyPromotion: Boolean? = null,
    @SerialName("show_presence_effect") val showPresenceEffect: Boolean? = null,
    @SerialName("generate_multi_key_pair") val generateMultiKeyPair: Boolean? = null,
    @SerialName("show_create_team_promotions") val showCreateTeamPromotions: Boolean? = null,
    @SerialName("is_eligible_for_trial_extend") val isEligibleForTrialExtend: Boolean? = null,
    @SerialName("show_bell") val showBell: Boolean? = null,
    @SerialName("multiple_vaults") val multipleVaults: Boolean? = null
)
