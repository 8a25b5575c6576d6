/*
 * Confirms a discard by showing the dialog, hiding the keyboard if there is one, then reloading
 * the default form key from the store.
 */
package app.portforward.ui

import androidx.compose.ui.platform.SoftwareKeyboardController
import form.FormKeys
import form.FormStore
import screen.DialogState

internal suspend fun confirmDiscardChanges(
    dialog: DialogState,
    keyboard: SoftwareKeyboardController?,
    store: FormStore,
) {
    dialog.show(true)
    keyboard?.hide()
    val formKey = FormKeys.Default.key()
    store.load(formKey)
}
