/*
 * Signals the outcome of a Pro purchase: the success screen or the error screen.
 */
package app.chooseplan.flow

internal sealed class ProPurchaseNavigation {
    data object NavigateToSuccessScreen : ProPurchaseNavigation()
    data object NavigateToErrorScreen : ProPurchaseNavigation()
}
