/*
 * Tells whether a card belongs to the selected plan option by pairing each option with its card
 * model type.
 */
package app.chooseplan.flow

internal fun ChoosePlanCardModel.matchesPlan(
    selectedPlan: PlanOption
): Boolean {
    // With no else branch, this when must cover every PlanOption, so adding an option will not
    // compile until a card is matched.
    return when (selectedPlan) {
        is PlanOption.Starter -> this is ChoosePlanCardModel.ChoosePlanStarterCardModel
        is PlanOption.Pro -> this is ChoosePlanCardModel.ChoosePlanProCardModel
        is PlanOption.Team -> this is ChoosePlanCardModel.ChoosePlanTeamCardModel
        is PlanOption.Business -> this is ChoosePlanCardModel.ChoosePlanBusinessCardModel
    }
}
