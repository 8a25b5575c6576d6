/*
 * Decides whether leaving the port forwarding screen first needs confirmation: the discard-changes
 * dialog is requested through the view model when the holder's check reports unsaved changes;
 * otherwise the action's dialog value is saved into the form store.
 */
package app.portforward.ui

import androidx.compose.runtime.State
import com.server.auditor.ssh.client.navigation.ui.compose.hosts.saveFormState
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.DiscardCheckHolder
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.PortForwardingScreenViewModel
import form.FormStore

// Shows the discard-changes dialog when the holder's check reports true; otherwise saves the form state.
internal suspend fun checkDiscardChanges(
    model: PortForwardingScreenViewModel,
    action: PortForwardingScreenViewModel.ScreenAction.ShowDiscard,
    store: FormStore,
    discardCheck: State<DiscardCheckHolder?>,
) {
    // A missing holder or a missing check counts as "no changes", so the form state is saved
    // without asking.
    val discard = discardCheck.value?.check?.invoke() ?: false
    if (discard) {
        model.updateShowDiscardChangesDialog(action.dialogValue)
    } else {
        store.saveFormState(
            action.dialogValue
        )
    }
}
