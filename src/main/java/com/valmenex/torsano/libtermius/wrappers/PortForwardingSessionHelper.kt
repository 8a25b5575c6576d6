/*
 * Closes the port-forwarding sessions kept in the session registry: one rule by id, or all of them
 * when the service ends or a network is lost (the sessions do not record which network they use).
 */
package com.valmenex.torsano.libtermius.wrappers

import app.logging.ErrorLogger
import app.terminal.sessions.SessionRegistry

class PortForwardingSessionHelper {

    fun disconnectPortForwardingSession(id: Int) {
        val session = SessionRegistry.getPortForwardingSession(id) ?: return
        SessionRegistry.removePortForwardingSession(id)
        try {
            session.close()
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
    }

    fun disconnectAllPFRules(networkName: String) {
        SessionRegistry.getPortForwardingSessionsValues().forEach { disconnectPortForwardingSession(it) }
    }
}
