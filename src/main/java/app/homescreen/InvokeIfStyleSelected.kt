/*
 * Fires onStylesUpdated only when the connection style state for the given value holds a non-null
 * selected style.
 */
package app.homescreen

import androidx.compose.runtime.State
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.SelectedConnectionData

internal fun invokeIfStyleSelected(selectedConnectionStyle: State<SelectedConnectionData>, terminalLayout: TerminalTabIndicatorLayout): Unit {
    val style = terminalLayout.connectionStyleState(selectedConnectionStyle).selectedConnectionStyle
    if (style != null) {
        terminalLayout.onStylesUpdated.invoke()
    }
}
