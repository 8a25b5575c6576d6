/*
 * Models purchase actions: selecting a plan, or buying Pro monthly or annually.
 */
package app.chooseplan.flow

import purchase.PurchaseActionState

internal sealed interface PlanPurchaseAction {
    data class SelectPlan(
        val plan: PlanOption
    ) : PlanPurchaseAction

    data object PurchaseProMonthly : PlanPurchaseAction
    data object PurchaseProAnnually : PlanPurchaseAction

    companion object PlanStateHolder {
        /**
         * Created once with the companion object, so every getState call returns this same shared
         * PurchaseActionState.
         */
        private val HOLDER = PurchaseActionState()

        fun getState(): PurchaseActionState {
            return HOLDER
        }
    }
}
