/*
 * The plans a user can pick in the plan chooser.
 */
package app.chooseplan.flow

sealed interface PlanOption {
    data object Starter : PlanOption
    data object Pro : PlanOption
    data object Team : PlanOption
    data object Business : PlanOption
}
