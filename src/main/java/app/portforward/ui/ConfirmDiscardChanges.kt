/*
 * Confirms a discard by showing the dialog, invoking the optional dismiss callback, then reloading
 * the default form key from the store.
 */
package app.portforward.ui

import androidx.compose.ui.platform.SoftwareKeyboardController
import form.FormKeys
import form.FormStore
import screen.DialogState

internal suspend fun ConfirmDiscardChanges(
    dialog: DialogState,
    onDismiss: SoftwareKeyboardController?,
    store: FormStore,
) {
    dialog.show(true)
    onDismiss?.hide()
    val formKey = FormKeys.Default.key()
    store.load(formKey)
}
