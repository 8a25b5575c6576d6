/*
 * Copies an AccountV2.Promotions message into a PromotionsResponseGrpc field by field.
 */
package account

import unnamed.BulkAccountV2OuterClass.AccountV2

object PromotionsMapper {
    /**
     * upgradeToBusinessViaVaults and enterpriseTrial take an is prefix in the result.
     */
    fun toPromotionsResponse(
        promotions: AccountV2.Promotions
    ) = PromotionsResponseGrpc(
        hasDesktopDevice = promotions.hasDesktopDevice,
        isUpgradeToBusinessViaVaultsAvailable = promotions.upgradeToBusinessViaVaults,
        isEnterpriseTrial = promotions.enterpriseTrial,
        sessionLogsBannerType = promotions.sessionLogsBannerType,
    )
}
