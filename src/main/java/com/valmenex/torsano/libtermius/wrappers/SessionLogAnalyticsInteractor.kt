/*
 * Reports the terminal sessions still open to analytics; the session service hands it the
 * registry's holders about once a minute.
 */
package com.valmenex.torsano.libtermius.wrappers

import app.terminal.sessions.TerminalConnectionHolder
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics
import repository.LastConnectionsRepository

class SessionLogAnalyticsInteractor(
    private val lastConnectionsProvider: LastConnectionsRepository,
    private val avoAnalytics: AvoAnalytics = AvoAnalytics.getInstance()
) {
    fun handleActiveSessions(holders: List<TerminalConnectionHolder>) {
        avoAnalytics.trackCount(holders.size)
    }
}
