/*
 * Starts terminal sessions handed to it: each host is opened as a new terminal through the home
 * screen's terminal start.
 */
package com.valmenex.torsano.libtermius.wrappers

import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.StartTerminalConnectionsUseCase

object TerminalConnectionManager {
    fun enqueueStartTerminalSession(host: Host) {
        StartTerminalConnectionsUseCase(SessionManager.getInstance()).start(listOf(host))
    }
}
