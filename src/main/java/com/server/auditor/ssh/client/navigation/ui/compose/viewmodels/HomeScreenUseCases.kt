/*
 * What the home screen's view model does with connections: the saved hosts a new connection can
 * go to, the recent connections, saving a new host, cloning an open session's connection, and
 * opening terminal and SFTP sessions for connections (each gets a new session id; the terminal is
 * sized by the screen's pager later).
 */
package com.server.auditor.ssh.client.navigation.ui.compose.viewmodels

import app.di.AppDatabaseAccess
import app.sync.HostPreloader
import app.terminal.sessions.SessionRegistry
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.models.properties.LocalProperties
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.utils.analytics.Avo
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions
import hosts.HostCreator
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import recent.LoadRecentConnectionsUseCase
import repository.LastConnectionsRepository
import sessionlisteners.OnSessionCreatedListener
import terminal.TerminalSession
import timber.log.Timber

/** The saved hosts, read from the database, and the connections opened to them. */
class HostsSource {
    /** The saved hosts that are not deleted, by title. */
    fun hosts(): List<HostEntry> =
        AppDatabaseAccess.getInstance().hostDBAdapter.itemListWhichNotDeleted
            .map { HostEntry(it.idInDatabase, it.title.orEmpty(), it.address) }
            .sortedBy { it.title.ifEmpty { it.address }.lowercase() }

    /**
     * The connections recorded in the history, newest first: one still saved as a host by the
     * host's id, one only in the history by its record's id negated, so that no host's id is taken
     * for it.
     */
    fun recent(): List<HostEntry> = recentConnections().map {
        val connection = it.connection
        HostEntry(if (connection is Host) connection.id else -connection.id, it.title, connection.host.orEmpty())
    }

    private fun recentConnections() = runBlocking {
        LoadRecentConnectionsUseCase(LastConnectionsRepository(), AppDatabaseAccess.getInstance().hostDBAdapter)
            .execute().first()
    }

    /** The connection a history record made again; a local one opens the local terminal. */
    private fun recordedConnection(recordId: Long): ActiveConnection? {
        val recorded = recentConnections().map { it.connection }.firstOrNull { it !is Host && it.id == recordId }
            ?: return null
        return if (recorded.type == ConnectionType.local) localConnection() else copyConnection(recorded)
    }

    /**
     * A connection to the saved host with its address, port, user and credentials; a negative id
     * (a recent entry only in the history) gives that record's connection.
     */
    fun connectionOf(hostId: Long): ActiveConnection? {
        if (hostId < 0) return recordedConnection(-hostId)
        val model = AppDatabaseAccess.getInstance().hostDBAdapter.getItemByLocalId(hostId) ?: return null
        val host = HostPreloader().convertHosts(listOf(model)).firstOrNull() ?: return null
        return ActiveConnection().apply {
            alias = host.title?.takeIf { it.isNotEmpty() } ?: host.address
            this.host = host.address
            this.hostId = hostId
            type = ConnectionType.ssh
            sshProperties = SshProperties().apply {
                user = host.sshIdentity?.username
                port = host.sshConfig?.port ?: DEFAULT_SSH_PORT
            }
        }
    }

    /** The saved host with its identity and key, for the credentials of a connection to it. */
    fun savedHost(hostId: Long?): Host? {
        val model = hostId?.let { AppDatabaseAccess.getInstance().hostDBAdapter.getItemByLocalId(it) } ?: return null
        return HostPreloader().convertHosts(listOf(model)).firstOrNull()
    }

    /** A terminal on this device. */
    fun localConnection(): ActiveConnection = ActiveConnection().apply {
        alias = "Local"
        type = ConnectionType.local
        localProperties = LocalProperties("/system/bin/sh")
    }

    /**
     * Saves a new host with its SSH port and, when a username or password is given, its own
     * identity; returns the host's id.
     */
    fun addHost(label: String, address: String, port: Int?, username: String, password: String): Result<Long> {
        val host = Host(address).apply {
            alias = label
            sshProperties = SshProperties().apply { this.port = port }
            if (username.isNotEmpty() || password.isNotEmpty()) {
                sshIdentity = IdentityDBModel(username, password, label, null, null, false, null)
            }
        }
        return HostCreator.createHost(
            AppDatabaseAccess.getInstance().hostDBAdapter, host, ChainingHost(), emptyList(),
            Avo.HostCreationOrigin.NEW_CONNECTION_DIALOG, Avo.HostCreationMethod.EDITOR,
        )
    }

    companion object {
        const val DEFAULT_SSH_PORT = 22
    }
}

/** SSH options for a connection: its address, port and user, with the saved host's credentials. */
internal fun sshOptionsOf(sessionId: Int, connection: Connection): SshOptions {
    val properties = connection.safeSshProperties
    val saved = HostsSource().savedHost(connection.hostId)
    val port = properties.port ?: HostsSource.DEFAULT_SSH_PORT
    return SshOptions(sessionId, connection.host, port, properties.user).apply {
        saved?.sshIdentity?.password?.let { setPassword(it) }
        saved?.sshKey?.let { setPrivateKey(it.privateKey, it.passphrase) }
        setListener(KnownHostKeyListener)
    }
}

/**
 * Accepts a host key the known hosts table holds for the host and port, and records the key of a
 * host met for the first time; a host whose key changed is refused.
 */
private object KnownHostKeyListener : SshOptions.Listener {
    override fun onSuccess() {}
    override fun onFailed(message: String) {
        Timber.w("connection failed: %s", message)
    }
    override fun onFailedContainedDetails(details: String?, errorCode: Int, failureCode: Int) {}
    override fun onLogMessage(type: Int, level: Int, message: String) {}

    @Synchronized
    override fun onHostKey(host: String, port: Int, keyType: String, fingerprint: String): Boolean {
        val adapter = AppDatabaseAccess.getInstance().knownHostsDBAdapter
        val known = adapter.getItemListWhere("hostname = ?", KnownHostsDBAdapter.hostName(host, port))
        if (known.isNotEmpty()) return known.any { it.publicKey == KnownHostsDBAdapter.keyEntry(keyType, fingerprint) }
        adapter.addHostKey(host, port, keyType, fingerprint)
        return true
    }
}

/** A new connection with the same name, address, type, saved host, SSH properties and icon. */
internal fun copyConnection(connection: Connection): ActiveConnection = ActiveConnection().apply {
    alias = connection.alias
    host = connection.host
    type = connection.type
    hostId = connection.hostId
    sshProperties = connection.sshProperties
    osModelType = connection.osModelType
    localProperties = connection.localProperties
}

class CloneConnectionUseCase(private val sessionManager: SessionManager) {
    /** A copy of the connection behind the terminal or SFTP session, or null when none is open. */
    fun clone(sessionId: Int): Connection? {
        val connection = sessionManager.getTerminalConnectionHolder(sessionId)?.connection
            ?: SessionRegistry.getStateHolder(sessionId)?.connection
            ?: return null
        return copyConnection(connection)
    }
}

class StartTerminalConnectionsUseCase(private val sessionManager: SessionManager = SessionManager.getInstance()) {
    fun start(connections: List<Connection>) {
        connections.forEach { connection ->
            val sessionId = SessionManager.nextSessionId()
            val active = connection as? ActiveConnection ?: copyConnection(connection)
            sessionManager.terminalSessionHelper.connectTerminalSession(
                active, sshOptionsOf(sessionId, connection), DEFAULT_COLUMNS, DEFAULT_ROWS, logListener,
            )
        }
    }

    private val logListener = object : OnSessionCreatedListener {
        override fun onSessionCreated(sessionId: Int, session: TerminalSession) {
            Timber.d("terminal %d connected", sessionId)
        }

        override fun onSessionDisconnected(session: TerminalSession) {}

        override fun onSessionConnectFailed(failureCode: Int) {
            Timber.w("terminal failed to connect: %d", failureCode)
        }
    }

    private companion object {
        const val DEFAULT_COLUMNS = 80
        const val DEFAULT_ROWS = 24
    }
}

class StartSftpConnectionsUseCase(private val sessionManager: SessionManager = SessionManager.getInstance()) {
    /** Opens an SFTP session per connection; onOpened gets the id of each one that connects. */
    fun start(connections: List<Connection>, onOpened: (Int) -> Unit) {
        connections.forEach { connection ->
            val sessionId = SessionManager.nextSessionId()
            sessionManager.sftpSessionHelper.connectSftpSession(sshOptionsOf(sessionId, connection), connection, "") { session, error ->
                if (session != null) onOpened(sessionId) else Timber.w("SFTP failed to connect: %s", error)
            }
        }
    }
}
