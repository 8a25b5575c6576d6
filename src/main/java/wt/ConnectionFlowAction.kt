/*
 * A piece of work a connection-flow step view runs for the dialog (for example once the
 * biometric prompt is up).
 */
package wt

fun interface ConnectionFlowAction {
    operator fun invoke()
}
