/*
 * A flow-level event type whose only event closes the flow.
 */
package app.chooseplan.flow

internal sealed class PlanFlowEvent {
    data object CloseFlow : PlanFlowEvent()
}
