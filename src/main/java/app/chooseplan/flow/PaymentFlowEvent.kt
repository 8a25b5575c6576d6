/*
 * The events the waiting-for-payment screen gets from its view model: go back, close the flow,
 * open the browser on a URL, or refresh the subscription.
 */
package app.chooseplan.flow

sealed interface PaymentFlowEvent {
    data object Back : PaymentFlowEvent
    data object Close : PaymentFlowEvent
    data class OpenBrowser(val url: String) : PaymentFlowEvent
    data object Refresh : PaymentFlowEvent
}
