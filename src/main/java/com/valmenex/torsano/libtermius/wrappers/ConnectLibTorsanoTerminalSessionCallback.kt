/*
 * Handles connection lifecycle events from the terminal transport for a single session id, and
 * keeps that session's ActiveConnection in SessionManager up to date. Most handlers begin by
 * looking up the active connection by sessionId. On connect, the status is set to success, a
 * ConnectListener is installed, and on the main dispatcher the log metadata, history record and
 * log writer are set up before sshOptions is told of success. On disconnect or failure, the
 * session is removed through helper and the outcome is reported to sshOptions and
 * onSessionCreatedListener. Metadata updates carry the detected OS type to the connection, the
 * notification and the stored host.
 */
package com.valmenex.torsano.libtermius.wrappers

import com.valmenex.terminal.transport.mosh.MoshClientSessionTransport
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.fragments.history.ConnectionStatus
import com.server.auditor.ssh.client.hostinfo.HostIconUtil
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics
import app.di.AppDatabaseAccess
import history.HistoryCommandsRunnable
import events.EventDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sessionlisteners.OnSessionCreatedListener
import app.terminal.sessions.SessionRegistry
import terminal.TerminalSession
import com.valmenex.terminal.sessions.common.base.BaseSession.StateListener as TerminalConnectionListener
import transport.OsType
import transport.TransportType

internal class ConnectLibTorsanoTerminalSessionCallback(
    private val sessionId: Int,
    private val sshOptions: SshOptions,
    private val terminalSession: TerminalSession,
    private val helper: TerminalSessionHelper,
    private val onSessionCreatedListener: OnSessionCreatedListener
) : TerminalConnectionListener {

    override fun onConnect() {
        val sessionManager = SessionManager.getInstance()

        // If the session is no longer an active connection, nothing is done: no status change, no
        // listener and no history record.
        val activeConnection = sessionManager.getActiveConnection(sessionId) ?: return
        activeConnection.connectionStatus = ConnectionStatus.success

        sshOptions.setConnectListener(
            ConnectListener(
                sshOptions,
                sessionId,
                helper,
                terminalSession,
                activeConnection,
                onSessionCreatedListener
            )
        )

        // Serial connections are sent one newline, and only when the session already reports
        // itself connected.
        if (terminalSession.isConnected && activeConnection.type == ConnectionType.serial) {
            terminalSession.sendChar('\n')
        }

        if (activeConnection.type == ConnectionType.ssh ||
            activeConnection.type == ConnectionType.local ||
            activeConnection.type == ConnectionType.telnet ||
            activeConnection.type == ConnectionType.serial
        ) {
            // The log metadata is built first because both the history record and the log writer
            // use it, and onSuccess runs only after both are done. Connection types not listed
            // here never reach onSuccess from this method.
            helper.coroutineScope.launch(Dispatchers.Main) {
                val sessionLogMetadata = helper.prepareSessionLogFileMetadata(activeConnection)
                helper.createHistoryRecord(activeConnection, sessionLogMetadata)
                helper.configureSessionLogWriter(terminalSession, activeConnection, sessionLogMetadata)

                sshOptions.onSuccess()
            }
        }
    }

    override fun onDisconnect() {
        // This runs before the lookup, so the listener is told of the disconnect even when no
        // active connection exists.
        onSessionCreatedListener.onSessionDisconnected(terminalSession)
        val sessionManager = SessionManager.getInstance()

        val activeConnection = sessionManager.getActiveConnection(sessionId)

        // The connection was looked up before removal, so the code below works on the reference
        // taken above.
        helper.removeTerminalSession(sessionId, true)

        activeConnection?.let { connection ->
            AvoAnalytics.getInstance().trackSessionClosed(
                64,
                connection.uuid,
                connection.sessionLogSize
            )

            // A shared host-chain session is closed only when no active terminal connection and no
            // SessionRegistry state still refers to the same chain id.
            val hostChainSessionId = connection.safeSshProperties.hostChainSessionId
            if (hostChainSessionId != null) {
                val activeHostChainConnectionSession =
                    sessionManager.activeTerminalConnection.any {
                        it.safeSshProperties.hostChainSessionId == hostChainSessionId
                    }
                val shouldClose =
                    !activeHostChainConnectionSession &&
                        !SessionRegistry.getStateHoldersValues().any {
                            it.connection?.safeSshProperties?.hostChainSessionId == hostChainSessionId
                        }
                if (shouldClose) {
                    sessionManager.closeHostChainSession(hostChainSessionId)
                }
            }

            // A disconnect while still connecting, or after a cancel, is reported as a failure,
            // and a cancel sets isCanceled first. Any other status reports nothing here.
            if (connection.connectionStatus == ConnectionStatus.connecting) {
                sshOptions.onFailed("Canceled by user")
            } else if (connection.connectionStatus == ConnectionStatus.canceled) {
                sshOptions.isCanceled = true
                sshOptions.onFailed("Canceled by user")
            }
        }
    }

    override fun onFailed(errorCode: Int, failureCode: Int, errorMessage: String) {
        val sessionManager = SessionManager.getInstance()

        sessionManager.getActiveConnection(sessionId)?.let {
            // Only ssh, local and telnet connections send the detailed log. A missing logger gives
            // an empty list to format.
            if (it.type == ConnectionType.ssh ||
                it.type == ConnectionType.local ||
                it.type == ConnectionType.telnet
            ) {
                val logs = terminalSession.connectionLogger?.logs ?: emptyList()
                sshOptions.onFailedContainedDetails(
                    LoggingUtils.Formatting.formatEntries(logs),
                    errorCode,
                    failureCode
                )
            }

            // This return leaves onFailed itself, because let is inline. It therefore also skips
            // the status, the history record, removeTerminalSession and onSessionConnectFailed
            // below.
            if (sshOptions.isConnectionViaSshId) {
                return
            }

            it.connectionStatus = ConnectionStatus.failed
            // The error message is taken from the last entry in the connection log.
            it.errorMessage = LoggingUtils.Formatting.formatEntry(
                terminalSession.connectionLogger?.lastEntry
            )
            helper.createHistoryRecord(it, null)
        }

        // This runs even when no active connection was found.
        helper.removeTerminalSession(sessionId, true)
        onSessionCreatedListener.onSessionConnectFailed(failureCode)
    }

    override fun onMetadataUpdate() {
        val sessionManager = SessionManager.getInstance()

        val activeConnection = sessionManager.getActiveConnection(sessionId) ?: return

        // Mosh connections skip all metadata handling.
        if (activeConnection.safeSshProperties.isUseMosh) return

        // A detected OS replaces the model type. OsType.Unknown keeps the previous one.
        activeConnection.setOsModelType(
            when {
                terminalSession.osType != OsType.Unknown -> {
                    HostIconUtil.getOsModelType(terminalSession.osType)
                }

                else -> {
                    activeConnection.osModelType
                }
            }
        )

        // Telnet and Mosh transports skip the notification, host persistence and history commands.
        if (terminalSession.transportType != TransportType.Telnet &&
            terminalSession.transportType != TransportType.MOSH
        ) {
            val osType: OsType = terminalSession.osType

            if (terminalSession.isConnected) {
                sessionManager.notificationHelper.updateNotification(
                    activeConnection,
                    sessionId,
                    HostIconUtil.getOsModelType(osType)
                )
                terminalSession.updateOsType()
            }

            val hostId = activeConnection.hostId

            hostId?.let {
                val hostAdapter = AppDatabaseAccess.getInstance().getHostDBAdapter()
                // A missing host skips only the host save; the history commands, the change notice
                // and the thread below still run.
                val hostModel = hostAdapter.getItemByLocalId(hostId.toLong()) ?: return@let
                hostModel.setOsModelType(activeConnection.osModelType)
                // Shared hosts are only saved when the storage allows it.
                if (!hostModel.isShared) {
                    AppDatabaseAccess.getInstance().getHostApiAdapter().putItem(hostModel)
                } else if (AppStorage.getInstance().canUpdateSharedHosts()) {
                    AppDatabaseAccess.getInstance().getHostApiAdapter().putItem(hostModel)
                }
            }
            activeConnection.historyCommands = terminalSession.historyCommands

            helper.notifyConnectionsChanged()

            // A new thread is started on every metadata update that gets this far.
            Thread(HistoryCommandsRunnable(terminalSession.historyCommands)).start()
        }
    }

    override fun onPause() {
        terminalSession.isPaused = true
        // onPause and onResume post the same event class, and only isPaused, set just before,
        // differs.
        EventDispatcher.getInstance().post(MoshClientSessionTransport.OnPauseResumeMoshEvent())
    }

    override fun onResume() {
        terminalSession.isPaused = false
        EventDispatcher.getInstance().post(MoshClientSessionTransport.OnPauseResumeMoshEvent())
    }
}
