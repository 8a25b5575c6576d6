/*
 * Opens, tracks and closes the terminal sessions of SessionManager. connectTerminalSession
 * registers the active connection, builds the session through TerminalSessionCreator over an SSH
 * shell transport (a local connection over its shell in a pseudo-terminal on the device), hangs
 * the lifecycle callback on it and connects on a background thread. The
 * callback then comes back here for the session-log metadata, the history record, the log writer
 * and the removal of the session. connectionsVersion changes whenever the set of connections or
 * their details change, for the screens that list them.
 */
package com.valmenex.torsano.libtermius.wrappers

import app.logging.ErrorLogger
import app.notification.DesktopNotifier
import app.notification.TerminalNotifier
import app.session.TerminalSessionCreator
import app.session.core.TransportFactory
import app.terminal.sessions.ProgramStatusStore
import app.terminal.sessions.SessionRegistry
import app.terminal.theme.TerminalColorScheme
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.fragments.history.ConnectionStatus
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.session.service.notification.NotificationType
import com.valmenex.terminal.transport.common.base.SessionTransport
import com.valmenex.terminal.transport.local.LocalSessionTransport
import com.valmenex.torsano.libtermius.PtyOptions
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import sessionlisteners.OnSessionCreatedListener
import sessionlog.SessionLogFormat
import terminal.TerminalSession
import transport.TerminalSessionType
import java.io.File
import java.security.SecureRandom

class TerminalSessionHelper(private val sessionManager: SessionManager) {

    /** Where a session's log goes and the key it is sealed with. */
    class SessionLogFileMetadata(val sessionLogFilename: String?, val sessionLogSecretKey: ByteArray?)

    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    internal val createHistoryRecordUseCase = CreateHistoryRecordUseCase()

    private val _connectionsVersion = MutableStateFlow(0)
    val connectionsVersion: StateFlow<Int> = _connectionsVersion

    /**
     * Opens an SSH (or local) terminal for [connection] with [sshOptions] (whose session id becomes
     * the connection's id) and returns the session; [listener] hears when it is ready, ends or fails.
     */
    fun connectTerminalSession(
        connection: ActiveConnection,
        sshOptions: SshOptions,
        columns: Int,
        rows: Int,
        listener: OnSessionCreatedListener
    ): TerminalSession {
        val sessionId = sshOptions.sessionId
        connection.id = sessionId.toLong()
        connection.connectionStatus = ConnectionStatus.connecting
        sessionManager.putActiveConnection(sessionId, connection)
        sessionManager.bindSessionStorageService(TermiusApplication.getAppContext())

        val transportCreator = ShellTransportCreator(sshOptions).apply {
            setPtyOptions(PtyOptions("xterm-256color", columns, rows, 0, 0))
            setCanGetOsType(true)
            setCanParseHistory(true)
        }
        val local = connection.localProperties?.takeIf { connection.type == ConnectionType.local }
        val transportFactory = if (local == null) TransportFactory(transportCreator::create)
        else TransportFactory { LocalSessionTransport(local.shellPath, rows, columns) }
        val creator = TerminalSessionCreator(
            sessionId.toLong(), columns, rows, 0, 0, TerminalColorScheme(), transportFactory
        ).apply {
            setSessionType(TerminalSessionType.Regular)
            setNotifyOnStart(true)
        }
        val session = creator.create() as TerminalSession
        SessionRegistry.getHolder(sessionId)?.connection = connection
        session.addStateListener(
            ConnectLibTorsanoTerminalSessionCallback(sessionId, sshOptions, session, this, listener)
        )
        val transport = session.transport as SessionTransport
        Thread({
            try {
                transport.connect()
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
        }, "ssh-connect-$sessionId").start()
        return session
    }

    /**
     * A log file and a fresh key when session logs are available to the account (a paid feature),
     * else null and the session is not logged.
     */
    fun prepareSessionLogFileMetadata(activeConnection: ActiveConnection): SessionLogFileMetadata? {
        if (!TermiusStorage.getInstance().isSessionLogsSyncAvailable) return null
        val dir = File(TermiusApplication.getAppContext().filesDir, "session_logs").apply { mkdirs() }
        val key = ByteArray(32).also { SecureRandom().nextBytes(it) }
        return SessionLogFileMetadata(File(dir, "${activeConnection.uuid}.log").path, key)
    }

    /** Records the connection in the history, in the background. */
    fun createHistoryRecord(activeConnection: ActiveConnection, metadata: SessionLogFileMetadata?) {
        coroutineScope.launch {
            try {
                createHistoryRecordSuspend(metadata, activeConnection)
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
        }
    }

    fun configureSessionLogWriter(
        session: TerminalSession,
        activeConnection: ActiveConnection,
        metadata: SessionLogFileMetadata?
    ) {
        val name = metadata?.sessionLogFilename ?: return
        session.startSessionLog(name, metadata.sessionLogSecretKey, SessionLogFormat.Raw)
    }

    /**
     * Forgets a terminal session: its notification and program states, its holder and its active
     * connection; the keep-alive service then updates or drops its notification.
     */
    fun removeTerminalSession(sessionId: Int, notify: Boolean) {
        TerminalNotifier.clearState(sessionId)
        DesktopNotifier.cancelNotification(sessionId)
        ProgramStatusStore.removeSession(sessionId)
        SessionRegistry.removeHolder(sessionId)
        sessionManager.removeActiveConnection(sessionId)
        sessionManager.mSessionStorageService?.updateNotification(NotificationType.NOTIFICATION_START_CONNECTION)
        if (notify) notifyConnectionsChanged()
    }

    fun notifyConnectionsChanged() {
        _connectionsVersion.value = _connectionsVersion.value + 1
    }

    /**
     * Closes one terminal. A session still connecting counts as canceled by the user; its
     * callback then reports the cancel and removes it.
     */
    fun disconnectTerminalSession(sessionId: Int) {
        val session = SessionRegistry.getHolder(sessionId)?.terminalSession
        if (session == null) {
            removeTerminalSession(sessionId, true)
            return
        }
        sessionManager.getActiveConnection(sessionId)?.let {
            if (it.connectionStatus == ConnectionStatus.connecting) it.connectionStatus = ConnectionStatus.canceled
        }
        val transport = session.transport as? SessionTransport ?: return
        Thread({
            try {
                transport.disconnect()
            } catch (e: Exception) {
                ErrorLogger.logException(e)
            }
        }, "ssh-disconnect-$sessionId").start()
    }

    /** Closes the remote terminals opened on the network that was lost. */
    fun closeAllRemoteTerminalSessions(networkName: String) {
        SessionRegistry.getHolderIds().forEach { id ->
            val session = SessionRegistry.getHolder(id)?.terminalSession ?: return@forEach
            if (session.network == networkName) disconnectTerminalSession(id)
        }
    }

    fun disconnectAllTerminalSessions() {
        SessionRegistry.getHolderIds().forEach { disconnectTerminalSession(it) }
    }

    /** Whether each session, by its key, is shown in the tablet layout. */
    val tabletLayouts = java.util.concurrent.ConcurrentHashMap<String, Boolean>()

    fun updateIsTabletLayout(sessionKey: String, isTablet: Boolean) {
        tabletLayouts[sessionKey] = isTablet
    }
}
