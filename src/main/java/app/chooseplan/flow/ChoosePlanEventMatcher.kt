package app.chooseplan.flow

// Matches a card model against the kind of plan option it belongs to
internal fun ChoosePlanOption.createEventMatcher(): (ChoosePlanCardModel) -> Boolean = { cardModel ->
    when (this) {
        is ChoosePlanOption.Pro -> cardModel is ChoosePlanCardModel.ProCardModel
        is ChoosePlanOption.Business -> cardModel is ChoosePlanCardModel.BusinessCardModel
        is ChoosePlanOption.Starter -> cardModel is ChoosePlanCardModel.StarterCardModel
        is ChoosePlanOption.Team -> cardModel is ChoosePlanCardModel.TeamCardModel
    }
}
