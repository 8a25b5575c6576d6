/*
 * The action bar shown while sessions are selected: hidden, or the actions offered for the
 * selection and how many are selected. An action is its id and the text that names it.
 */
package com.server.auditor.ssh.client.navigation.ui.compose

import androidx.annotation.StringRes

sealed class ActionModeState {
    object Hidden : ActionModeState()
    data class Active(val actions: List<ActionOption>, val selectedCount: Int) : ActionModeState()
}

data class ActionOption(val id: Int, @StringRes val title: Int)
