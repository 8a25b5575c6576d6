/*
 * State of the port forwarding screen that the discard check drives: the discard-changes dialog,
 * shown while it holds the value that asked for it; ShowDiscard is the action that asks.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.viewmodels

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PortForwardingScreenViewModel : ViewModel() {

    sealed class ScreenAction {
        data class ShowDiscard(val dialogValue: Any?) : ScreenAction()
    }

    private val discardDialog = MutableStateFlow<Any?>(null)
    val showDiscardChangesDialog: StateFlow<Any?> = discardDialog.asStateFlow()

    fun updateShowDiscardChangesDialog(value: Any?) {
        discardDialog.value = value
    }
}

/** The form's unsaved-changes check, when the form has one. */
class DiscardCheckHolder(val check: (() -> Boolean)?)
