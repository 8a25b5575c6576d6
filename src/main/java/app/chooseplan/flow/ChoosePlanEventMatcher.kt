package app.chooseplan.flow

// Matches a card model against the kind of plan option it belongs to
internal fun PlanOption.createEventMatcher(): (ChoosePlanCardModel) -> Boolean = { cardModel ->
    when (this) {
        is PlanOption.Pro -> cardModel is ChoosePlanCardModel.ChoosePlanProCardModel
        is PlanOption.Business -> cardModel is ChoosePlanCardModel.ChoosePlanBusinessCardModel
        is PlanOption.Starter -> cardModel is ChoosePlanCardModel.ChoosePlanStarterCardModel
        is PlanOption.Team -> cardModel is ChoosePlanCardModel.ChoosePlanTeamCardModel
    }
}
