/*
 * Holds nullable promotion flags and a session logs banner type.
 */
package account

data class PromotionsResponseGrpc(
    val hasDesktopDevice: Boolean?,
    val isUpgradeToBusinessViaVaultsAvailable: Boolean?,
    val isEnterpriseTrial: Boolean?,
    val sessionLogsBannerType: String?,
)
