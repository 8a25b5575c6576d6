/*
 * Signals whether restoring a Pro subscription ends on the success screen or the error screen.
 */
package app.chooseplan.flow

internal sealed class RestoreProNavigation {
    data object NavigateToSuccessScreen : RestoreProNavigation()
    data object NavigateToErrorScreen : RestoreProNavigation()
}
