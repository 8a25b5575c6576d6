/*
 * Opens and closes the port-forwarding sessions kept in the session registry. A rule is started
 * over an SSH connection of its own that opens the rule's forwarding; the session is registered
 * under the options' session id, so that it shows as a tab and the keep-alive service's
 * notification counts it. Sessions close one rule by id, or all of them when the service ends or
 * a network is lost (the sessions do not record which network they use).
 */
package com.valmenex.torsano.libtermius.wrappers

import app.connection.PortForwardingType
import app.logging.ErrorLogger
import app.terminal.sessions.SessionRegistry
import client.ClientStateListener
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.session.service.notification.NotificationType
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions

class PortForwardingSessionHelper {

    /**
     * Connects with the options and opens the rule's forwarding over the host named [hostLabel].
     * onResult gets null once the session is registered, or the failure's message, and then
     * nothing is registered.
     */
    fun connectPortForwardingSession(
        sshOptions: SshOptions,
        rule: RuleDBModel,
        hostLabel: String,
        onResult: (String?) -> Unit,
    ) {
        val client = LibTorsanoSshClient(sshOptions)
        client.setOnClientStateChangedListener(object : ClientStateListener {
            override fun onConnected() {
                val ssh = client.sshClient
                val type = PortForwardingType.of(rule.type)
                val bind = rule.boundAddress?.takeIf { it.isNotEmpty() } ?: "127.0.0.1"
                try {
                    when (type) {
                        PortForwardingType.Local ->
                            ssh.startLocalPortForwarding(bind, rule.localPort, rule.host, rule.remotePort)
                        PortForwardingType.Remote ->
                            ssh.startRemotePortForwarding(bind, rule.remotePort, rule.host, rule.localPort)
                        PortForwardingType.Dynamic -> ssh.startDynamicPortForwarding(bind, rule.localPort)
                    }
                } catch (e: Exception) {
                    client.dispose()
                    onResult(e.message ?: e.javaClass.simpleName)
                    return
                }
                val subtitle = PFRulesDBAdapter.makeDescriptionString(
                    rule.type, rule.localPort, rule.host, rule.remotePort, hostLabel
                )
                val session = PortForwardingSession(ssh, type, rule.label.orEmpty().ifEmpty { subtitle }, subtitle)
                SessionRegistry.setPortForwardingSession(sshOptions.sessionId, session)
                SessionManager.getInstance().bindSessionStorageService(TermiusApplication.getAppContext())
                sessionsChanged()
                onResult(null)
            }

            override fun onDisconnected() {}

            override fun onFailed(errorId: Int, errorCode: Int, errorMessage: String) = onResult(errorMessage)
        })
        client.connect()
    }

    fun disconnectPortForwardingSession(id: Int) {
        val session = SessionRegistry.getPortForwardingSession(id) ?: return
        SessionRegistry.removePortForwardingSession(id)
        try {
            session.close()
        } catch (e: Exception) {
            ErrorLogger.logException(e)
        }
        sessionsChanged()
    }

    fun disconnectAllPFRules(networkName: String) {
        SessionRegistry.getPortForwardingSessionIds().forEach { disconnectPortForwardingSession(it) }
    }

    /** The tabs and the keep-alive service's notification follow the open sessions. */
    private fun sessionsChanged() {
        val manager = SessionManager.getInstance()
        manager.mSessionStorageService?.updateNotification(NotificationType.NOTIFICATION_START_CONNECTION)
        manager.terminalSessionHelper.notifyConnectionsChanged()
    }
}
