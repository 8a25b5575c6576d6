/*
 * The connections made before, newest first and each address, port and type once: a saved host
 * at that address is given as the Host (its id and title), any other as the history entry (its
 * row id and label).
 */
package recent

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.models.properties.SshProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import repository.LastConnectionsRepository

/**
 * One row of the recent list: the connection to open, plus the title and subtitle text built for
 * it in execute.
 */
data class RecentConnection(val connection: Connection, val title: String, val subtitle: String)

class LoadRecentConnectionsUseCase(
    private val lastConnectionsRepository: LastConnectionsRepository,
    private val hostDBRepository: HostsDBAdapter,
) {
    /**
     * Each collection reads both stores afresh; flowOn moves that work to the IO dispatcher.
     */
    fun execute(): Flow<List<RecentConnection>> = flow {
        // Saved hosts are keyed by address, so when two hosts share an address the later one in
        // the list wins.
        val savedHosts = hostDBRepository.itemListWhichNotDeleted.associateBy { it.address }
        // The history comes oldest first, so reversing it and keeping the first of each host, port
        // and type triple leaves the newest entry of each.
        val records = lastConnectionsRepository.getLastConnections().asReversed()
            .distinctBy { Triple(it.host, it.port, it.connectionType) }
        emit(records.map { record ->
            val saved = savedHosts[record.host]
            val connection = if (saved != null) {
                // A saved host brings only its address, database id and title; the record's port
                // and type are not copied onto it.
                Host(saved.address).apply { id = saved.idInDatabase; alias = saved.title }
            } else {
                Connection().apply {
                    id = record.id
                    alias = record.label
                    host = record.host
                    // A record with no type opens as SSH.
                    type = record.connectionType ?: ConnectionType.ssh
                    sshProperties = SshProperties().apply { port = record.port }
                }
            }
            // The title falls back to the record's host, or an empty string when that is null.
            val title = connection.alias?.takeIf { it.isNotEmpty() } ?: record.host.orEmpty()
            // For example, type ssh, port 22 and host h give "ssh, h:22"; with no port this is
            // just "ssh", and with neither it is empty. This uses the record's own type, not the
            // SSH default.
            val subtitle = listOfNotNull(record.connectionType?.name, record.port?.let { "${record.host}:$it" }).joinToString(", ")
            RecentConnection(connection, title, subtitle)
        })
    }.flowOn(Dispatchers.IO)
}
