/*
 * Drives the connections screen by merging the session manager's tab items, the user's selection,
 * throttled program statuses and stored credential paths into one list of session tabs, then
 * deriving the empty-screen state and the action bar from that list. Selection is an ordered list
 * of typed session ids that onSelectConnectionId toggles. Each new emission of the tab list
 * rebuilds the action mode from that selection. onActionItemClick acts on the selection and then
 * clears it through dismissActionMode. One-shot results, such as a session to duplicate or a newly
 * created host id, go out through buffered channels exposed as flows, while recent connections and
 * host availability are separate state flows read from the database.
 */
package com.server.auditor.ssh.client.fragments.terminals

import android.app.Application
import android.util.SparseBooleanArray
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.TerminalConnectionManager
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.models.properties.LocalProperties
import com.server.auditor.ssh.client.navigation.ui.compose.ActionModeState
import com.server.auditor.ssh.client.navigation.ui.compose.ActionOption
import com.server.auditor.ssh.client.navigation.ui.compose.components.GroupHostItemData
import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId
import com.server.auditor.ssh.client.utils.analytics.Avo
import com.torsano.terminal.emulator.TerminalEmulator
import device.DeviceInfo
import app.di.AppDatabaseAccess
import emptystate.EmptyScreenState
import hosts.HostCreator
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.connectionTabBarItems
import app.terminal.sessions.SessionRegistry
import repository.LastConnectionsRepository
import icons.HostIconUseCase
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import options.PrepareConnectionsOptionsUseCase
import recent.LoadRecentConnectionsUseCase
import app.terminal.sessions.WorkingDirectoryStore
import app.terminal.sessions.ProgramStatusFormatter
import app.terminal.sessions.ProgramStatusStore
import app.connection.ui.ProgramStatusUi
import app.connection.ui.SessionTab

class ConnectionsScreenViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * Alias given to the host that onLocalConnectClick builds for the on-device shell.
         */
        const val LOCAL_CONNECTION_ALIAS = "Local Terminal"

        // Throttle period for program status updates
        private const val PROGRAM_STATUS_THROTTLE_MS = 100L
    }

    /**
     * Written from two places: the onEach of activeConnections rebuilds it on every tab-list
     * emission, and dismissActionMode hides it directly. It starts hidden.
     */
    private val _actionMode = MutableStateFlow<ActionModeState>(ActionModeState.Hidden)
    /**
     * Shared tab-bar items from the session helper. Its items list is the only source of tabs, so
     * a session that is missing from it never appears on screen.
     */
    private val _connectionStyles = connectionTabBarItems(SessionManager.getInstance())

    /**
     * The order of selection is kept, because the duplicate and add-to-hosts actions use only the
     * first element, which is the earliest selected id that is still selected.
     */
    private val _selectedConnectionsIds = MutableStateFlow<List<TypedSessionId>>(emptyList())

    /**
     * Use case for preparing connection options.
     */
    private val prepareConnectionsOptionsUseCase = PrepareConnectionsOptionsUseCase(
        SessionManager.getInstance()
    )

    /**
     * Channel for duplicate terminal connection events.
     */
    private val _onDuplicateTerminalConnection = Channel<TypedSessionId>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to a single collector. The buffered channel keeps events
     * until the UI collects them, so send in onActionItemClick only suspends once the buffer is
     * full.
     */
    val onDuplicateTerminalConnection = _onDuplicateTerminalConnection.receiveAsFlow()

    /**
     * Channel for add connection to hosts events.
     */
    private val _onAddConnectionToHosts = Channel<Long>(Channel.BUFFERED)
    /**
     * Carries the value that HostCreator returns on success. It is sent with trySend, so it never
     * suspends and the event is dropped if the buffer is full.
     */
    val onAddConnectionToHosts = _onAddConnectionToHosts.receiveAsFlow()

    /**
     * Channel for duplicate SFTP connection events.
     */
    private val _onDuplicateSftpConnection = Channel<TypedSessionId>(Channel.BUFFERED)
    val onDuplicateSftpConnection = _onDuplicateSftpConnection.receiveAsFlow()

    /**
     * State for discover local devices overlay visibility.
     */
    private val _showDiscoverLocalDevices = MutableStateFlow(false)
    val showDiscoverLocalDevices: StateFlow<Boolean> = _showDiscoverLocalDevices.asStateFlow()

    /**
     * Use case for loading recent connections.
     */
    private val loadRecentConnectionsUseCase = LoadRecentConnectionsUseCase(
        LastConnectionsRepository(),
        AppDatabaseAccess.getInstance().hostDBAdapter
    )

    /**
     * Use case for host icons.
     */
    private val getHostIconUseCase = HostIconUseCase()

    /**
     * Recent connections flow.
     */
    private val _recentConnections = loadRecentConnectionsUseCase.execute()

    /**
     * State for hosts availability.
     */
    private val _hasHosts = MutableStateFlow(false)

    /**
     * Host manager for host operations.
     */
    private val hostManager: HostsDBAdapter by lazy { AppDatabaseAccess.getInstance().hostDBAdapter }

    /**
     * SparseBooleanArray for selected items.
     */
    val selectedItems = SparseBooleanArray()

    /**
     * Active connections as UI state.
     */
    val activeConnections = combine(
        _connectionStyles,
        _selectedConnectionsIds,
        throttleLatest(ProgramStatusStore.statesFlow, PROGRAM_STATUS_THROTTLE_MS),
        WorkingDirectoryStore.getDirectoriesFlow()
    ) { connections, selectedIds, programStatuses, credentialPaths ->
        connections.items.map { connectionStyle ->
            when (val typedSessionId = connectionStyle.sessionId) {
                is TypedSessionId.Terminal -> {
                    // Program statuses are keyed by the terminal session id. A session with no
                    // entry gets an empty map, and the tab's programStatus stays null whenever
                    // findPriorityStatus returns null.
                    val statuses = programStatuses[typedSessionId.sessionId] ?: emptyMap()
                    SessionTab.TerminalConnection(
                        connectionStyle = connectionStyle,
                        isSelected = selectedIds.contains(connectionStyle.sessionId),
                        programStatus = ProgramStatusFormatter.findPriorityStatus(statuses)?.let { priorityStatus ->
                            composeProgramStatusUi(priorityStatus, statuses)
                        },
                        dirName = credentialPaths[typedSessionId.sessionId]?.let { WorkingDirectoryStore.normalizePath(it) } ?: ""
                    )
                }
                is TypedSessionId.Sftp -> {
                    // SFTP tabs carry only selection state and get no program status or sudo path.
                    SessionTab.SftpConnection(
                        connectionStyle = connectionStyle,
                        isSelected = selectedIds.contains(connectionStyle.sessionId)
                    )
                }
                is TypedSessionId.PortForwarding -> {
                    // Port-forwarding tabs copy title and subtitle out of the item instead of
                    // holding it, so later lookups match them by sessionId rather than
                    // connectionStyle.sessionId.
                    SessionTab.PortForwardingConnection(
                        sessionId = typedSessionId,
                        title = connectionStyle.title,
                        subtitle = connectionStyle.subtitle,
                        portForwardingType = typedSessionId.ruleType,
                        isSelected = selectedIds.contains(connectionStyle.sessionId)
                    )
                }
            }
        }
    }.onEach {
        // This reads the live selection value rather than the combined one, but the selection is
        // also an input to combine, so every toggle re-runs this block. It only runs while
        // something collects activeConnections, which stays active for 5 seconds after the last
        // subscriber leaves.
        if (_selectedConnectionsIds.value.isNotEmpty()) {
            _actionMode.update {
                // For example, selecting two tabs gives Active with selectedCount 2 and the
                // options that the use case returns for those two ids.
                ActionModeState.Active(
                    actions = prepareOptions(_selectedConnectionsIds.value),
                    selectedCount = _selectedConnectionsIds.value.size
                )
            }
        } else {
            _actionMode.update {
                ActionModeState.Hidden
            }
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000L),
        initialValue = emptyList()
    )

    /**
     * Action mode state.
     */
    val actionMode: StateFlow<ActionModeState> get() = _actionMode.asStateFlow()

    /**
     * Has hosts flow.
     */
    val hasHosts: StateFlow<Boolean> = _hasHosts.onStart { checkHasHosts() }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000L),
        initialValue = false
    )

    /**
     * Recent connections flow.
     */
    val recentConnections: StateFlow<List<GroupHostItemData>> = _recentConnections.map { connections ->
        connections.map { connectionWithTitle ->
            GroupHostItemData(
                itemTypeId = connectionWithTitle.connection.id,
                itemType = if (connectionWithTitle.connection is Host) {
                    "HOST_ITEM_TYPE"
                } else {
                    "HISTORY_ITEM_TYPE"
                },
                title = connectionWithTitle.title,
                info = connectionWithTitle.subtitle,
                iconId = getHostIconUseCase.getIcon(connectionWithTitle.connection.osModelType)
            )
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000L),
        initialValue = emptyList()
    )

    /**
     * Empty screen state flow.
     */
    val emptyScreenStateFlow: StateFlow<EmptyScreenState> = activeConnections.map {
        // Maps the tab list to the empty state on every emission, so closing the last session
        // switches the screen to Empty and opening one hides it again.
        determineEmptyScreenState(it)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000L),
        initialValue = EmptyScreenState.Hidden
    )

    /**
     * Builds the UI model for the priority program status of a terminal session.
     */
    private fun composeProgramStatusUi(
        priorityStatus: TerminalEmulator.ProgramStatus,
        statuses: Map<String, TerminalEmulator.ProgramStatus>
    ): ProgramStatusUi {
        // Labels and detailed text are resolved against the application context, so they use its
        // resources. The message has formatting characters stripped before display.
        return ProgramStatusUi(
            state = priorityStatus.state,
            programName = ProgramStatusFormatter.getDisplayName(priorityStatus, statuses),
            label = ProgramStatusFormatter.getStatusLabel(getApplication(), priorityStatus),
            message = ProgramStatusFormatter.stripFormatChars(priorityStatus.message),
            text = ProgramStatusFormatter.getStatusText(getApplication(), priorityStatus),
            isProgressVisible = ProgramStatusFormatter.needsAttention(priorityStatus),
            progress = priorityStatus.progress
        )
    }

    /**
     * Determines the empty screen state based on current state.
     */
    private fun determineEmptyScreenState(list: List<SessionTab>): EmptyScreenState {
        // Any tab at all, of any type, hides the empty state. Only a list with no tabs shows
        // Empty, with the fixed arguments false, true and an empty string.
        return if (list.isNotEmpty()) {
            EmptyScreenState.Hidden
        } else {
            EmptyScreenState.Empty(
                false,
                true,
                ""
            )
        }
    }

    /**
     * Prepares options for the given connection IDs.
     */
    private fun prepareOptions(connectionIds: List<TypedSessionId>): List<ActionOption> {
        // Options depend on the exact set of selected ids, so they are recomputed on each emission
        // instead of being cached.
        return prepareConnectionsOptionsUseCase.execute(connectionIds)
    }

    /**
     * Emits each value of [source] and then waits [periodMs] before taking the
     * latest value that arrived in the meantime.
     */
    private fun <T> throttleLatest(source: Flow<T>, periodMs: Long, ): Flow<T> = flow {
        // conflate lets the source run ahead while the collector is suspended in delay, keeping
        // only its newest value. For example, statuses arriving at 0, 30, 60 and 90 ms yield the 0
        // ms value at once and the 90 ms value after the 100 ms pause; the 30 and 60 ms values are
        // dropped.
        source.conflate().collect { item ->
            emit(item)
            delay(periodMs)
        }
    }

    /**
     * Checks if there are any hosts available.
     */
    fun checkHasHosts() {
        // hasHosts calls this from onStart, so the flag is re-read from the database each time
        // collection starts. It is public so the UI can refresh it explicitly. Only hosts the DAO
        // reports as not deleted count.
        viewModelScope.launch {
            _hasHosts.update {
                AppDatabaseAccess.getInstance().hostDBAdapter.itemListWhichNotDeleted.isNotEmpty()
            }
        }
    }

    /**
     * Dismisses the action mode.
     */
    fun dismissActionMode() {
        viewModelScope.launch {
            // Hides the bar at once. Clearing the selection then re-triggers activeConnections,
            // whose onEach sets Hidden again, so both writers agree.
            _actionMode.value = ActionModeState.Hidden
            _selectedConnectionsIds.update {
                emptyList()
            }
        }
    }

    /**
     * Dismisses the discover local devices overlay.
     */
    fun dismissDiscoverLocalDevices() {
        viewModelScope.launch {
            _showDiscoverLocalDevices.update {
                false
            }
        }
    }

    /**
     * Handles action item clicks.
     */
    fun onActionItemClick(actionId: Int) {
        // Every branch, and any unmatched id, falls through to dismissActionMode, so the selection
        // is always cleared once the launched block finishes.
        viewModelScope.launch {
            when (actionId) {
                -1414504400 -> {
                    // Get selected connections and close them
                    val selectedIds = _selectedConnectionsIds.value
                    // Selected tabs are found by filtering the current tab list, so a selected id
                    // that no longer has a tab is skipped rather than disconnected.
                    val updatedConnectionsState = activeConnections.value
                    val terminalTabsToClose = updatedConnectionsState.filterIsInstance<SessionTab.TerminalConnection>()
                        .filter { selectedIds.contains(it.connectionStyle.sessionId) }
                    val sftpTabsToClose = updatedConnectionsState.filterIsInstance<SessionTab.SftpConnection>()
                        .filter { selectedIds.contains(it.connectionStyle.sessionId) }
                    val portForwardingTabsToClose = updatedConnectionsState.filterIsInstance<SessionTab.PortForwardingConnection>()
                        .filter { selectedIds.contains(it.sessionId) }
                    // Each tab kind has its own disconnect call on the session manager; terminal
                    // and SFTP tabs take the numeric id from their item's typed id.
                    for (tab in terminalTabsToClose) {
                        SessionManager.getInstance().terminalSessionHelper.disconnectTerminalSession(tab.connectionStyle.sessionId.sessionId)
                    }
                    for (tab in sftpTabsToClose) {
                        SessionManager.getInstance().disconnectSftpSession(tab.connectionStyle.sessionId.sessionId, true)
                    }
                    // Port-forwarding tabs are disconnected through the typed id stored on the tab
                    // itself.
                    for (tab in portForwardingTabsToClose) {
                        SessionManager.getInstance().portForwardingSessionHelper.disconnectPortForwardingSession(tab.sessionId.sessionId)
                    }
                }

                1194479747 -> {
                    // Get first selected connection and duplicate it
                    val selectedIds = _selectedConnectionsIds.value
                    // Only the first selected id is used, even when several are selected. An empty
                    // selection does nothing except the final dismiss.
                    val firstSelectedId = selectedIds.firstOrNull()
                    if (firstSelectedId != null) {
                        // Terminal and SFTP duplicates go to separate channels so that each can be
                        // handled differently. A port-forwarding selection emits nothing.
                        when (firstSelectedId) {
                            is TypedSessionId.Terminal -> {
                                _onDuplicateTerminalConnection.send(firstSelectedId)
                            }
                            is TypedSessionId.Sftp -> {
                                _onDuplicateSftpConnection.send(firstSelectedId)
                            }
                            is TypedSessionId.PortForwarding -> {
                            }
                        }
                    }
                }

                1822129158 -> {
                    // Get first selected connection and add it to hosts
                    val selectedIds = _selectedConnectionsIds.value
                    val firstSelectedId = selectedIds.firstOrNull()
                    // Stays null for a port-forwarding selection or when the session manager has
                    // no matching session, and in both cases no host is created.
                    var connection: Connection? = null

                    if (firstSelectedId != null) {
                        when (firstSelectedId) {
                            is TypedSessionId.Terminal -> {
                                connection =
                                    SessionManager.getInstance().getActiveConnection(firstSelectedId.sessionId)
                            }

                            is TypedSessionId.Sftp -> {
                                val sftpConnection =
                                    SessionRegistry.getStateHolder(firstSelectedId.sessionId)
                                connection = sftpConnection?.connection
                            }

                            is TypedSessionId.PortForwarding -> {

                            }
                        }
                    }
                    // Serial and local connections are never turned into hosts. Enum constants are
                    // singletons, so the identity comparison behaves like equality here.
                    if (connection != null && connection.type !== ConnectionType.serial && connection.type !== ConnectionType.local) {
                        // The new host starts from the connection's address with an empty alias.
                        // Only SSH or telnet properties are copied, matching the connection type;
                        // any other type keeps just the address.
                        val newHost = Host(connection.host).apply {
                            alias = ""
                            if (connection.type == ConnectionType.ssh) {
                                sshProperties = connection.safeSshProperties
                            } else if (connection.type == ConnectionType.telnet) {
                                telnetProperties = connection.safeTelnetProperties
                            }
                        }
                        // Creates the host for the current user through the lazily built host
                        // manager. The new host gets an empty chaining host and no tags.
                        HostCreator.createHost(
                            hostManager = hostManager,
                            modifiedHost = newHost,
                            chainingHost = ChainingHost(),
                            tagIds = emptyList(),
                            origin = Avo.HostCreationOrigin.CONNECTIONS_SCREEN,
                            type = Avo.HostCreationMethod.ACTIVE_CONNECTION
                        ).onSuccess {
                            // Only a successful result emits an event; on failure the action mode
                            // is dismissed with nothing sent.
                            _onAddConnectionToHosts.trySend(it)
                        }
                    }
                }
            }

            // Dismiss action mode after action
            dismissActionMode()
        }
    }

    /**
     * Connects to a local connection.
     */
    fun onLocalConnectClick() {
        viewModelScope.launch {
            // Builds a host for the local device whose local properties point at the system shell
            // path, using the shared local alias.
            val host = Host(
                DeviceInfo.getInstance().host,
                LOCAL_CONNECTION_ALIAS,
                LocalProperties(
                    "/system/bin/sh",
                )
            )
            // Hands the host to the connection manager's queue instead of starting the session
            // inline.
            TerminalConnectionManager.enqueueStartTerminalSession(host)
        }
    }

    /**
     * Selects or deselects a connection ID.
     */
    fun onSelectConnectionId(connectionId: TypedSessionId) {
        viewModelScope.launch {
            _selectedConnectionsIds.update {
                // Toggles membership while keeping order. For example, with [A] selected, tapping
                // B gives [A, B]; tapping A then gives [B], which makes B the first id that the
                // duplicate and add-to-hosts actions use.
                if (it.contains(connectionId)) {
                    it - connectionId
                } else {
                    it + connectionId
                }
            }
        }
    }

    /**
     * Shows the discover local devices overlay.
     */
    fun showDiscoverLocalDevices() {
        viewModelScope.launch {
            // Only sets the overlay flag; dismissDiscoverLocalDevices clears it.
            _showDiscoverLocalDevices.update {
                true
            }
        }
    }

}
