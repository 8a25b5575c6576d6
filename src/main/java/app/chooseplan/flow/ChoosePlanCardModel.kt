/*
 * Gives each plan card its display data. Starter carries only a price string, while the Pro, Team
 * and Business cards pair a Pricing with extra info text.
 */
package app.chooseplan.flow

internal sealed interface ChoosePlanCardModel {
    data class ChoosePlanStarterCardModel(val price: String) : ChoosePlanCardModel
    data class ChoosePlanProCardModel(val pricing: Pricing, val additionalInfo: String) : ChoosePlanCardModel
    data class ChoosePlanTeamCardModel(val pricing: Pricing, val additionalInfo: String) : ChoosePlanCardModel
    data class ChoosePlanBusinessCardModel(val pricing: Pricing, val additionalInfo: String) : ChoosePlanCardModel
}
