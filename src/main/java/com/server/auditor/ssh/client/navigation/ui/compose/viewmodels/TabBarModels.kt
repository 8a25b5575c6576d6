/*
 * What the connection tab bar shows: one item per open session (title, icon and colours), the
 * list of them, and the selected session's style with its position and terminal palette.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.viewmodels

import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId
import palette.TerminalPalette

data class TabBarState(val items: List<ConnectionItemUi> = emptyList())

/** The selected session's id and the palette its tab bar is drawn in. */
data class ConnectionStyle(val typedSessionId: TypedSessionId, val palette: TerminalPalette)

data class SelectedConnectionData(
    val selectedConnectionStyle: ConnectionStyle? = null,
    val selectedPosition: Int = -1,
) {
    val palette: TerminalPalette? get() = selectedConnectionStyle?.palette
}
