/*
 * Applies a named color scheme to one open terminal tab. It stores the name on the connection,
 * repaints the emulator palette, and notifies connection listeners. Analytics are reported only
 * when the name actually changed.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.viewmodels

import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics
import app.terminal.TerminalSchemesRepository

internal suspend fun HomeScreenViewModel.applyColorScheme(
    id: TypedSessionId,
    colorScheme: String,
) {
    // SFTP and other non-terminal ids, or a session without a holder, end the call silently.
    if (id !is TypedSessionId.Terminal) return

    val holder = sessionManager.getTerminalConnectionHolder(id.sessionId) ?: return
    val terminalColorScheme = terminalSchemesRepository.findByName(colorScheme)
    // The previous name must be read before it is overwritten below, otherwise the change check
    // would always see equal values.
    val oldColorScheme =
        holder.connection?.colorScheme ?: TerminalSchemesRepository.defaultScheme.name
    holder.connection?.colorScheme = colorScheme
    holder.terminalSession?.terminalEmulator?.setColorScheme(terminalColorScheme)
    holder.terminalSession?.terminalEmulator?.maybeScrollToBottom()
    SessionManager.getInstance().terminalSessionHelper.notifyConnectionsChanged()
    // The global settings scheme is reported alongside the new one. Reapplying the current scheme
    // sends no event.
    val settingsColorScheme = insensitiveKeyValueRepository.getString(
        "color_scheme_settings",
        TerminalSchemesRepository.defaultScheme.name,
    )
    if (oldColorScheme != colorScheme) {
        AvoAnalytics.getInstance().reportTerminalColorSchemeChanged(
            colorScheme,
            settingsColorScheme,
        )
    }
}
