/*
 * A result handed back to a connection-flow step view by the dialog: the flow was canceled, or it
 * ended with the connection open or failed (with its message).
 */
package wt

sealed class ConnectionFlowEvent {
    data object Canceled : ConnectionFlowEvent()
    data object Connected : ConnectionFlowEvent()
    data class Failed(val message: String) : ConnectionFlowEvent()
}
