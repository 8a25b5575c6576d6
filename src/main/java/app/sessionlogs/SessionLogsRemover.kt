/*
 * Deletes local session log files and their database records unless the user is logged in with
 * session log sync available. Connections that have a log file path are sorted by id. They are
 * grouped under fixed keys for shared-vault, local and serial connections, or by host and port
 * otherwise. Each group is then reordered with a ConnectionSorter built for it. Finally,
 * each file is deleted and all their session log ids are removed in one call.
 */
package app.sessionlogs

import android.content.Context
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.models.connections.ConnectionType
import connections.ConnectionSorter
import models.LastConnection
import repository.LastConnectionsRepository
import repository.SessionLogsRepository

class SessionLogsRemover(
    private val torsanoStorage: TermiusStorage,
    private val lastConnectionsDaoRepository: LastConnectionsRepository,
    private val sessionLogsDaoRepository: SessionLogsRepository,
    private val sessionLogsStorageRepository: SessionLogsStorageRepository
) {

    suspend fun removeStaleSessionLogs(context: Context) {
        // Nothing is removed while the user is logged in and sync is available; if either
        // condition fails, removal runs.
        if (torsanoStorage.isLoggedIn() && torsanoStorage.isSessionLogsSyncAvailable()) return

        val lastConnectionsWithSessionLogs = lastConnectionsDaoRepository.getLastConnections()
            .filter { it.getLogFilePath() != null }

        lastConnectionsWithSessionLogs.sortedWith(SortByIdComparator())
            .groupBy { connection ->
                // Fixed keys group special connections; others are grouped by their target
                when {
                    connection.isSharedVault() -> -888888L
                    connection.getConnectionType() == ConnectionType.local -> -999999L

                    connection.getConnectionType() == ConnectionType.serial -> -777777L

                    else -> connection.getHost() to connection.getPort()
                }
            }
            .values
            .flatMapTo(mutableListOf()) { groupedConnections ->
                groupedConnections.sortedWith(ConnectionSorter.forGroup(groupedConnections))
            }
            .also { connections ->
                connections.forEach {
                    // Records with a blank path skip file deletion, but their ids are still
                    // removed below.
                    if (!it.getLogFilePath().isNullOrBlank()) {
                        sessionLogsStorageRepository.removeLogFile(context, it.getLogFilePath())
                    }
                }
            }
            .map {
                it.getSessionLogId()
            }
            .also { sessionLogsDaoRepository.removeSessionLogs(it) }
    }

    /**
     * Orders connections by ascending id.
     */
    private class SortByIdComparator : Comparator<LastConnection> {

        override fun compare(o1: LastConnection, o2: LastConnection): Int =
            compareValues(o1.getId(), o2.getId())

    }

}
