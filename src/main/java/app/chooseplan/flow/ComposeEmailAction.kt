/*
 * Closed set of actions for composing an email to one recipient, or cancelling or finishing it.
 */
package app.chooseplan.flow

sealed interface ComposeEmailAction {
    data class ComposeEmail(val recipientEmail: String) : ComposeEmailAction
    object ComposeEmailCancel : ComposeEmailAction
    object ComposeEmailDone : ComposeEmailAction
}
