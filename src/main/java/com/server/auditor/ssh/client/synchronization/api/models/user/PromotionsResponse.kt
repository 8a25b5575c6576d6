/*
 * The promotions the account is offered.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Two Kotlin names differ from their keys: upgrade_to_business_via_vaults becomes
 * isUpgradeToBusinessViaVaultsAvailable, and enterprise_trial becomes isEnterpriseTrial. The
 * SerialName, not the property, sets the JSON key.
 */
@Serializable
data class PromotionsResponse(
    @SerialName("has_desktop_device") val hasDesktopDevice: Boolean? = null,
    @SerialName("upgrade_to_business_via_vaults") val isUpgradeToBusinessViaVaultsAvailable: Boolean? = null,
    @SerialName("enterprise_trial") val isEnterpriseTrial: Boolean? = null,
    @SerialName("session_logs_banner_type") val sessionLogsBannerType: String? = null
)
