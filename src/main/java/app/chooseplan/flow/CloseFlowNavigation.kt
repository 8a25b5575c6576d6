/*
 * Holds a single navigation event, which closes the flow.
 */
package app.chooseplan.flow

internal sealed class CloseFlowNavigation {
    data object CloseFlow : CloseFlowNavigation()
}
