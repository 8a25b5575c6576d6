/*
 * Process-wide registry that maps integer ids to terminal connection holders, exec, host-chain and
 * port-forwarding sessions, snippet results and SFTP holders. Each SparseArray is guarded by
 * locking on that array itself, so calls on different maps never block each other. The list
 * getters copy entries under the lock and return snapshots that later changes do not alter. SFTP
 * holders live instead in an immutable map inside a StateFlow, so collectors of state see every
 * set, remove or clear.
 */
package app.terminal.sessions

import android.util.SparseArray
import com.valmenex.torsano.libtermius.SshAgentStorage
import com.valmenex.torsano.libtermius.wrappers.ExecSession
import com.valmenex.torsano.libtermius.wrappers.HostChainSession
import com.valmenex.torsano.libtermius.wrappers.PortForwardingSession
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object SessionRegistry {
    /**
     * The agent storage is assigned and read directly, outside any of the locks below.
     */
    var sshAgentStorage: SshAgentStorage? = null

    private val holders = SparseArray<TerminalConnectionHolder>()
    private val portForwardingSessions = SparseArray<PortForwardingSession>()
    private val hostChainSessions = SparseArray<HostChainSession>()
    private val execSessions = SparseArray<ExecSession>()
    private val resultFlows = SparseArray<SnippetExecutionResult>()

    private val stateMap = MutableStateFlow<Map<Int, SftpConnectionHolder>>(emptyMap())
    val state: StateFlow<Map<Int, SftpConnectionHolder>> = stateMap.asStateFlow()

    /**
     * SparseArray.get returns defaultValue rather than null when connectionId has no entry.
     */
    fun getHolder(connectionId: Int, defaultValue: TerminalConnectionHolder? = null): TerminalConnectionHolder? =
        synchronized(holders) { holders.get(connectionId, defaultValue) }

    fun getHolders(): List<TerminalConnectionHolder> =
        synchronized(holders) { List(holders.size()) { holders.valueAt(it) } }

    fun getHoldersCount(): Int = synchronized(holders) { holders.size() }

    // Returns the connection ids of the registered holders
    fun getHolderIds(): List<Int> =
        synchronized(holders) { List(holders.size()) { holders.keyAt(it) } }

    /**
     * An existing holder under the same id is replaced, and removing an absent id does nothing.
     */
    fun setHolder(connectionId: Int, holder: TerminalConnectionHolder) {
        synchronized(holders) { holders.put(connectionId, holder) }
    }

    fun removeHolder(connectionId: Int) {
        synchronized(holders) { holders.remove(connectionId) }
    }

    /**
     * Results are kept per connection id under their own lock, and the getter returns null when
     * none was set.
     */
    fun getResultFlow(connectionId: Int): SnippetExecutionResult? =
        synchronized(resultFlows) { resultFlows.get(connectionId, null) }

    fun setResultFlow(connectionId: Int, result: SnippetExecutionResult) {
        synchronized(resultFlows) { resultFlows.put(connectionId, result) }
    }

    fun getExecSession(id: Int, defaultValue: ExecSession? = null): ExecSession? =
        synchronized(execSessions) { execSessions.get(id, defaultValue) }

    fun setExecSession(id: Int, session: ExecSession) {
        synchronized(execSessions) { execSessions.put(id, session) }
    }

    fun removeExecSession(id: Int) {
        synchronized(execSessions) { execSessions.remove(id) }
    }

    fun getHostChainSession(id: Int, defaultValue: HostChainSession? = null): HostChainSession? =
        synchronized(hostChainSessions) { hostChainSessions.get(id, defaultValue) }

    fun setHostChainSession(id: Int, session: HostChainSession) {
        synchronized(hostChainSessions) { hostChainSessions.put(id, session) }
    }

    fun removeHostChainSession(id: Int) {
        synchronized(hostChainSessions) { hostChainSessions.remove(id) }
    }

    fun getPortForwardingSessions(): List<Pair<Int, PortForwardingSession?>> =
        synchronized(portForwardingSessions) {
            // Each entry is read back by its own key, so the pairs follow ascending key order,
            // because SparseArray keeps its keys sorted.
            List(portForwardingSessions.size()) {
                val key = portForwardingSessions.keyAt(it)
                key to portForwardingSessions[key]
            }
        }

    fun getPortForwardingSession(id: Int): PortForwardingSession? =
        synchronized(portForwardingSessions) { portForwardingSessions[id] }

    fun setPortForwardingSession(id: Int, session: PortForwardingSession) {
        synchronized(portForwardingSessions) { portForwardingSessions.put(id, session) }
    }

    fun removePortForwardingSession(id: Int) {
        synchronized(portForwardingSessions) { portForwardingSessions.remove(id) }
    }

    fun getPortForwardingSessionsCount(): Int =
        synchronized(portForwardingSessions) { portForwardingSessions.size() }

    // Returns the ids of the registered port forwarding sessions
    fun getPortForwardingSessionIds(): List<Int> =
        synchronized(portForwardingSessions) {
            List(portForwardingSessions.size()) { portForwardingSessions.keyAt(it) }
        }

    /**
     * Reads the current map without locking; the map is immutable, so the lookup sees one
     * consistent snapshot.
     */
    fun getStateHolder(connectionId: Int): SftpConnectionHolder? =
        stateMap.value[connectionId]

    fun getStateHolderIds(): List<Int> = stateMap.value.keys.toList()

    fun setState(connectionId: Int, holder: SftpConnectionHolder) {
        // update retries the lambda until its compare-and-set succeeds, so concurrent setState and
        // removeState calls are not lost; each call builds a new map rather than mutating the old
        // one.
        stateMap.update { it + (connectionId to holder) }
    }

    fun removeState(connectionId: Int) {
        stateMap.update { it - connectionId }
    }

    fun getStateHoldersSize(): Int = stateMap.value.size

    fun getStateHoldersValues(): List<SftpConnectionHolder> = stateMap.value.values.toList()

    fun clearStates() {
        // Emits an empty map once, so collectors see all SFTP holders gone in a single change.
        stateMap.update { emptyMap() }
    }
}
