/*
 * The home screen's state behind the connection tab bar: the open sessions' tabs and the selected
 * one, the tab actions (select, rename, duplicate, close), the new connection dialogs, the vault
 * selector, the snippets and history popups, SFTP transfers with their conflicts, and the one-shot
 * events the screen turns into navigation, toasts and opened files.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.viewmodels

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.KeyValueRepository
import app.di.ServiceLocator
import app.sync2.TrialBellPreferences
import app.vaults.VaultFlows
import app.terminal.sessions.SessionRegistry
import com.server.auditor.ssh.client.fragments.editors.choisemanagers.TypefaceModel
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.navigation.ui.compose.components.BellState
import com.server.auditor.ssh.client.navigation.ui.compose.hosts.NsdSearchResult
import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId
import com.server.auditor.ssh.client.utils.analytics.Avo
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics
import com.valmenex.torsano.libtermius.wrappers.SelectedConnectionTab
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.ConflictResolve
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.SftpTransferTask
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.TransferTaskStatus
import instantupload.InstantUploadFailDialogState
import instantupload.InstantUploadRequest
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import palette.TerminalPalette
import sftp.transfer.SftpWorkScheduler
import sftp.transfer.TransferTaskRetrier
import sftp.transfer.UriUploadScheduler
import timber.log.Timber
import vaults.VaultSelectorItem
import androidx.compose.ui.graphics.Color

/**
 * Hidden means no conflict dialog is shown. Visible carries the transfer task whose conflict the
 * user is asked to resolve. onTransferTaskClick sets Visible only for a task in Conflict status;
 * dismissing or resolving sets it back to Hidden.
 */
sealed class ConflictDialogState {
    object Hidden : ConflictDialogState()
    data class Visible(val task: SftpTransferTask) : ConflictDialogState()
}

/**
 * The screen's state sits in private MutableStateFlows that are exposed read-only. One-shot events
 * go through buffered Channels read with receiveAsFlow, so each event reaches a single collector
 * and waits in the buffer while nobody collects. The connection and SFTP use cases default to
 * instances built on the SessionManager singleton, so tests can pass their own.
 */
@Suppress("TooManyFunctions")
class HomeScreenViewModel(
    private val context: Context,
    val insensitiveKeyValueRepository: KeyValueRepository,
    val hostsSource: HostsSource,
    val vaultsInteractor: VaultFlows,
    val sessionManager: SessionManager = SessionManager.getInstance(),
    val cloneConnectionUseCase: CloneConnectionUseCase = CloneConnectionUseCase(sessionManager),
    val startTerminalConnectionsUseCase: StartTerminalConnectionsUseCase = StartTerminalConnectionsUseCase(),
    val startSftpConnectionsUseCase: StartSftpConnectionsUseCase = StartSftpConnectionsUseCase(),
    val avoAnalytics: AvoAnalytics = AvoAnalytics.getInstance(),
) : ViewModel() {

    /**
     * Both getters look up their target again on every access, so they always return the current
     * helper and repository.
     */
    val terminalSessionHelper get() = sessionManager.terminalSessionHelper
    val terminalSchemesRepository get() = ServiceLocator.getTerminalSchemesRepository

    // Tabs and selection

    val connectionTabBarItems: StateFlow<List<ConnectionItemUi>> =
        connectionTabBarItems(sessionManager).map { it.items }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Starts on the vaults tab, which carries no session id. In that case selectedConnectionStyle
     * falls back to the last tab, as described at the position lookup below.
     */
    private val _selectedTab = MutableStateFlow<SelectedConnectionTab>(SelectedConnectionTab.VaultsTabSelected)
    val selectedTab: StateFlow<SelectedConnectionTab> = _selectedTab.asStateFlow()

    /**
     * The selected tab's position among the tabs and its style. When the selected session's tab
     * goes away (closed or disconnected), the nearest remaining tab is selected instead; with no
     * tabs left the position is -1.
     */
    val selectedConnectionStyle: StateFlow<SelectedConnectionData> =
        combine(connectionTabBarItems, _selectedTab) { items, selected ->
            val sessionId = (selected as? SelectedConnectionTab.ConnectionTabSelected)?.sessionId
            // Only the numeric session id is compared. A null id from the vaults tab never matches
            // an Int, so the position starts at -1.
            var position = items.indexOfFirst { it.sessionId.sessionId == sessionId }
            // If nothing matches and tabs remain, the last tab is used. For example, with three
            // tabs and the selected session gone, the position becomes 2.
            if (position < 0 && items.isNotEmpty()) position = items.lastIndex
            // With no tabs, getOrNull(-1) gives null and the default SelectedConnectionData is
            // emitted.
            val item = items.getOrNull(position) ?: return@combine SelectedConnectionData()
            // The palette is read from the live terminal at the moment the tab items or the
            // selection change.
            SelectedConnectionData(ConnectionStyle(item.sessionId, paletteOf(item.sessionId)), position)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, SelectedConnectionData())

    /**
     * Setting this makes selectedConnectionStyle recompute from the same tab list.
     */
    fun updateSelectedTab(tab: SelectedConnectionTab) {
        _selectedTab.value = tab
    }

    /**
     * Renaming always goes through the dialog, which is pre-filled with the tab's current title.
     */
    fun onRenameTabClick(sessionId: TypedSessionId) = showRenameConnectionDialog(sessionId)

    /**
     * Only SFTP tabs are duplicated as SFTP. Terminal and port-forwarding tabs are both duplicated
     * as a new terminal.
     */
    fun onDuplicateTabClick(sessionId: TypedSessionId) {
        if (sessionId is TypedSessionId.Sftp) onCloneAsSftpConnectionClick(sessionId) else onCloneAsTerminalConnectionClick(sessionId)
    }

    /** Closing a tab ends its session. */
    fun onCloseTabClick(sessionId: TypedSessionId) {
        // The when covers all three TypedSessionId kinds. The tab itself disappears once the
        // registries behind connectionTabBarItems emit the change.
        when (sessionId) {
            is TypedSessionId.Terminal -> terminalSessionHelper.disconnectTerminalSession(sessionId.sessionId)
            is TypedSessionId.Sftp -> sessionManager.disconnectSftpSession(sessionId.sessionId, true)
            is TypedSessionId.PortForwarding ->
                sessionManager.portForwardingSessionHelper.disconnectPortForwardingSession(sessionId.sessionId)
        }
    }

    /**
     * The clone runs in viewModelScope, so it is cancelled when the view model is cleared.
     */
    fun onCloneAsSftpConnectionClick(sessionId: TypedSessionId) {
        viewModelScope.launch { cloneAndOpenSftp(sessionId) }
    }

    fun onCloneAsTerminalConnectionClick(sessionId: TypedSessionId) = cloneAndStartTerminal(sessionId)

    // Rename

    private val _showRenameConnectionDialog = MutableStateFlow<RenameConnectionDialogState?>(null)
    /**
     * Null means the rename dialog is hidden.
     */
    val showRenameConnectionDialog: StateFlow<RenameConnectionDialogState?> = _showRenameConnectionDialog.asStateFlow()

    fun showRenameConnectionDialog(sessionId: TypedSessionId) {
        // The dialog's initial text is the title the tab shows now, matched by its full typed id.
        // It is empty if the tab is already gone.
        val title = connectionTabBarItems.value.firstOrNull { it.sessionId == sessionId }?.title.orEmpty()
        _showRenameConnectionDialog.value = RenameConnectionDialogState(sessionId, title)
    }

    /**
     * The dialog is closed only after the rename call returns.
     */
    fun renameConnection(sessionId: TypedSessionId, newName: String) {
        renameSession(sessionId, newName)
        dismissRenameConnectionDialog()
    }

    fun dismissRenameConnectionDialog() {
        _showRenameConnectionDialog.value = null
    }

    // New connections

    private val _isNewConnectionVariantsPopupVisible = MutableStateFlow(false)
    /**
     * True while the new connection popup is shown. It is kept in step with the terminal dialog.
     */
    val isNewConnectionVariantsPopupVisible: StateFlow<Boolean> = _isNewConnectionVariantsPopupVisible.asStateFlow()

    private val _showStartNewTerminalConnection = MutableStateFlow(StartNewConnectionState())
    val showStartNewTerminalConnection: StateFlow<StartNewConnectionState> = _showStartNewTerminalConnection.asStateFlow()

    private val _showStartNewConnectionSFTP = MutableStateFlow(StartNewConnectionState())
    val showStartNewConnectionSFTP: StateFlow<StartNewConnectionState> = _showStartNewConnectionSFTP.asStateFlow()

    private val _serialConnectParametersDialogState = MutableStateFlow<SerialConnectParametersDialogState?>(null)
    /**
     * Null means the serial dialog is hidden. A non-null value carries the baud rate to show, 9600
     * by default.
     */
    val serialConnectParametersDialogState: StateFlow<SerialConnectParametersDialogState?> =
        _serialConnectParametersDialogState.asStateFlow()

    /** The new connection button opens the new terminal connection dialog with the saved hosts. */
    fun updateIsNewConnectionVariantsPopupVisible(visible: Boolean) {
        // Showing or hiding the popup also shows or hides the new terminal connection dialog.
        _isNewConnectionVariantsPopupVisible.value = visible
        updateShowStartNewTerminalConnectionVisible(visible)
    }

    fun updateShowStartNewTerminalConnectionVisible(visible: Boolean) {
        // Hosts and recent connections are read each time the dialog opens. recent() uses
        // runBlocking, so the calling thread waits for the history's first emission.
        _showStartNewTerminalConnection.value =
            if (visible) StartNewConnectionState(true, hostsSource.hosts(), hostsSource.recent()) else StartNewConnectionState()
        // Hiding the dialog also clears the popup flag, so the two never stay out of step.
        if (!visible) _isNewConnectionVariantsPopupVisible.value = false
    }

    fun dismissStartNewTerminalConnection() = updateShowStartNewTerminalConnectionVisible(false)

    /**
     * The terminal dialog, and with it the popup, is closed before the chosen variant opens. Any
     * unlisted variant string reopens the terminal dialog.
     */
    fun onNewConnectionVariantSelected(variant: String) {
        dismissStartNewTerminalConnection()
        when (variant) {
            "sftp" -> _showStartNewConnectionSFTP.value =
                StartNewConnectionState(true, hostsSource.hosts(), hostsSource.recent())
            "local" -> onLocalConnectClick()
            "serial" -> _serialConnectParametersDialogState.value = SerialConnectParametersDialogState()
            "port_forwarding" -> _showPortForwarding.value = true
            else -> updateShowStartNewTerminalConnectionVisible(true)
        }
    }

    /** The port forwarding screen, opened from the new connection dialog. */
    private val _showPortForwarding = MutableStateFlow(false)
    /**
     * True while the port forwarding screen is shown. Only the port_forwarding variant sets it.
     */
    val showPortForwarding: StateFlow<Boolean> = _showPortForwarding.asStateFlow()

    fun dismissPortForwarding() {
        _showPortForwarding.value = false
    }

    /**
     * A negative hostId comes from a recent entry that exists only in the history. connectionOf
     * then rebuilds that record's connection. If it returns null, nothing opens, though the dialog
     * is already closed.
     */
    fun onStartTerminalConnection(hostId: Long, origin: Avo.ConnectionOrigin) {
        dismissStartNewTerminalConnection()
        val host = hostsSource.connectionOf(hostId) ?: return
        // The origin is stored on the connection itself, so it travels with the connection into
        // the connection flow.
        host.connectionOrigin = origin
        // A local terminal has no login to go through: it opens at once.
        if (host.type == ConnectionType.local) startTerminalConnectionsUseCase.start(listOf(host)) else _startConnectionFlow.trySend(host)
    }

    /**
     * Recent entries need no separate path because connectionOf already handles negative ids.
     */
    fun onStartRecentTerminalConnection(hostId: Long, origin: Avo.ConnectionOrigin) =
        onStartTerminalConnection(hostId, origin)

    /**
     * A discovered network service always goes through the connection flow and is never opened
     * directly.
     */
    fun onStartTerminalConnection(result: NsdSearchResult) {
        dismissStartNewTerminalConnection()
        _startConnectionFlow.trySend(result.toConnection())
    }

    /**
     * The local shell connection is started right away, with no dialog and no connection flow.
     */
    fun onLocalConnectClick() {
        startTerminalConnectionsUseCase.start(listOf(hostsSource.localConnection()))
    }

    private val _showNewHostEditor = MutableStateFlow(false)
    val showNewHostEditor: StateFlow<Boolean> = _showNewHostEditor.asStateFlow()

    fun onCreateNewHostClick() {
        dismissStartNewTerminalConnection()
        _showNewHostEditor.value = true
    }

    /**
     * A failed save is only logged. The editor closes either way, and the host lists refresh only
     * the next time a dialog opens.
     */
    fun onSaveNewHost(label: String, address: String, port: Int?, username: String, password: String) {
        hostsSource.addHost(label, address, port, username, password).onFailure { Timber.w(it, "host not saved") }
        dismissNewHostEditor()
    }

    fun dismissNewHostEditor() {
        _showNewHostEditor.value = false
    }

    fun onStartSftpConnection(hostId: Long) {
        dismissStartNewConnectionSftp()
        val host = hostsSource.connectionOf(hostId) ?: return
        // Only sessions that actually connect reach openTerminalScreen. A failed connection is
        // just logged by the use case.
        startSftpConnectionsUseCase.start(listOf(host)) { _openTerminalScreen.trySend(it) }
    }

    fun onStartRecentSftpConnection(hostId: Long) = onStartSftpConnection(hostId)

    fun onStartNewSFTPConnection(hostId: Long) = onStartSftpConnection(hostId)

    /**
     * Works like the saved-host path, but the connection comes from the discovered service rather
     * than the database.
     */
    fun onStartNewSFTPConnection(result: NsdSearchResult) {
        dismissStartNewConnectionSftp()
        startSftpConnectionsUseCase.start(listOf(result.toConnection())) { _openTerminalScreen.trySend(it) }
    }

    fun dismissStartNewConnectionSftp() {
        _showStartNewConnectionSFTP.value = StartNewConnectionState()
    }

    /**
     * Kept as an alias so both spellings reach the same reset.
     */
    fun dismissStartNewConnectionSFTP() = dismissStartNewConnectionSftp()

    fun dismissSerialConnectParametersDialog() {
        _serialConnectParametersDialogState.value = null
    }

    /**
     * An alias of dismissSerialConnectParametersDialog.
     */
    fun dismissSerialConnectParameters() = dismissSerialConnectParametersDialog()

    // Vault selector

    private val _isVaultsPopupVisible = MutableStateFlow(false)
    val isVaultsPopupVisible: StateFlow<Boolean> = _isVaultsPopupVisible.asStateFlow()

    private val _vaultsSelectorStateFlow = MutableStateFlow(VaultsSelectorState())
    val vaultsSelectorStateFlow: StateFlow<VaultsSelectorState> = _vaultsSelectorStateFlow.asStateFlow()

    fun updateVaultsPopupVisibility(visible: Boolean) {
        _isVaultsPopupVisible.value = visible
    }

    fun onVaultSelected(item: VaultSelectorItem) {
        // The selection is stored before handleVaultsEvent runs, so the selector shows the new
        // item even while that work is still running.
        _vaultsSelectorStateFlow.value = _vaultsSelectorStateFlow.value.copy(selected = item)
        viewModelScope.launch { handleVaultsEvent(item) }
    }

    /** Reports how many vaults are shown after a selection. */
    suspend fun sendAnalyticsAboutSelectedVaults() {
        // Counts the active hosts among those fetched for the current vault filter.
        avoAnalytics.reportVaultsFilterApplied(vaultsInteractor.fetchHosts().count { it.isActive })
    }

    fun onVaultSelectorItemClick(item: VaultSelectorItem) = onVaultSelected(item)

    /**
     * Each of these four Channels is internal, so other code in the module can send promo and
     * vault events that the screen collects here.
     */
    internal val _showSyncPersonalPromo = Channel<Unit>(Channel.BUFFERED)
    val showSyncPersonalPromo: Flow<Unit> = _showSyncPersonalPromo.receiveAsFlow()
    internal val _showInviteTeamMember = Channel<Unit>(Channel.BUFFERED)
    val showInviteTeamMember: Flow<Unit> = _showInviteTeamMember.receiveAsFlow()
    internal val _openCreateNewVaultWebPage = Channel<Unit>(Channel.BUFFERED)
    val openCreateNewVaultWebPage: Flow<Unit> = _openCreateNewVaultWebPage.receiveAsFlow()
    internal val _showBusinessVaultsPromoFlow = Channel<Unit>(Channel.BUFFERED)
    val showBusinessVaultsPromoFlow: Flow<Unit> = _showBusinessVaultsPromoFlow.receiveAsFlow()

    // Snippets and command history popups

    private val _snippetsFlowState = MutableStateFlow(SnippetsFlowState())
    val snippetsFlowState: StateFlow<SnippetsFlowState> = _snippetsFlowState.asStateFlow()

    private val _historyCommandsFlowState = MutableStateFlow(HistoryCommandsFlowState())
    val historyCommandsFlowState: StateFlow<HistoryCommandsFlowState> = _historyCommandsFlowState.asStateFlow()

    /**
     * The popup lists exactly the snippets passed in. Hiding it resets both the visibility and the
     * list.
     */
    fun showSnippetsFlow(snippets: List<SnippetEntry>) {
        _snippetsFlowState.value = SnippetsFlowState(true, snippets)
    }

    fun hideSnippetsFlow() {
        _snippetsFlowState.value = SnippetsFlowState()
    }

    /**
     * An alias of hideSnippetsFlow.
     */
    fun dismissSnippetsPopup() = hideSnippetsFlow()

    fun showHistoryCommandsFlow(commands: List<String>) {
        _historyCommandsFlowState.value = HistoryCommandsFlowState(true, commands)
    }

    fun hideHistoryCommandsFlow() {
        _historyCommandsFlowState.value = HistoryCommandsFlowState()
    }

    /**
     * An alias of hideHistoryCommandsFlow.
     */
    fun dismissHistoryCommandsPopup() = hideHistoryCommandsFlow()

    // Notifications

    private val _showBell = MutableStateFlow(BellState.NO_NEW)
    val showBell: StateFlow<BellState> = _showBell.asStateFlow()

    init {
        // The bell follows the stored trial bell: new while it is set, until the notifications are opened.
        viewModelScope.launch {
            // Keep this init after the _showBell declaration. viewModelScope may begin collecting
            // immediately, and the collector writes to _showBell. The collection lasts as long as
            // the view model.
            TrialBellPreferences(app.helpers.KeyValueRepository(insensitiveKeyValueRepository)).observeShowBell()
                .collect { _showBell.value = if (it) BellState.HAS_NEW else BellState.NO_NEW }
        }
    }

    private val _showNotificationsDialog = MutableStateFlow(false)
    val showNotificationsDialog: StateFlow<Boolean> = _showNotificationsDialog.asStateFlow()

    fun updateShowNotificationsDialog(show: Boolean) {
        _showNotificationsDialog.value = show
    }

    /** Opening the notifications marks them read. */
    fun onNotificationClick() {
        // Only the in-memory state changes here. The next value from the stored trial bell
        // overwrites it.
        _showBell.value = BellState.NO_NEW
    }

    // SFTP transfers

    val sftpTransferTasks: StateFlow<List<SftpTransferTask>> = sessionManager.sftpTaskManager.tasks

    /**
     * These flows start eagerly, so their values are current even before the screen collects them.
     */
    val hasTransferTasks: StateFlow<Boolean> =
        sftpTransferTasks.map { it.isNotEmpty() }.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /**
     * True while any task is Pending or InProgress.
     */
    val isProgress: StateFlow<Boolean> = sftpTransferTasks
        .map { tasks -> tasks.any { it.status == TransferTaskStatus.Pending || it.status is TransferTaskStatus.InProgress } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)
    /**
     * True while any task has Failed, and it stays true until that task is removed.
     */
    val showTransferError: StateFlow<Boolean> = sftpTransferTasks
        .map { tasks -> tasks.any { it.status is TransferTaskStatus.Failed } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val _showTransferBottomSheet = MutableStateFlow(false)
    val showTransferBottomSheet: StateFlow<Boolean> = _showTransferBottomSheet.asStateFlow()

    /**
     * The single conflict dialog shows one task at a time. Clicking another task in conflict
     * replaces the shown one.
     */
    private val _conflictDialogState = MutableStateFlow<ConflictDialogState>(ConflictDialogState.Hidden)
    val conflictDialogState: StateFlow<ConflictDialogState> = _conflictDialogState.asStateFlow()

    private val _openDownloadedItemIntent = Channel<Intent>(Channel.BUFFERED)
    val openDownloadedItemIntent: Flow<Intent> = _openDownloadedItemIntent.receiveAsFlow()

    fun updateTransferBottomSheetVisibility(visible: Boolean) {
        _showTransferBottomSheet.value = visible
    }

    /** A task waiting on a conflict opens the conflict dialog; a finished download opens its file. */
    fun onTransferTaskClick(task: SftpTransferTask) {
        when {
            // The conflict check comes first, so a download in Conflict status opens the dialog
            // and never its file.
            task.status is TransferTaskStatus.Conflict -> _conflictDialogState.value = ConflictDialogState.Visible(task)
            task is SftpTransferTask.Download && task.status == TransferTaskStatus.Completed -> {
                // The downloaded file is looked up by the last segment of the source path in the
                // target folder. For example, /home/u/a.txt becomes a.txt. If no such file is
                // found, the folder's own uri is opened instead.
                val file = task.document.findFile(task.sourcePath.substringAfterLast('/'))
                // The read permission flag lets the app that handles ACTION_VIEW open the uri.
                _openDownloadedItemIntent.trySend(
                    Intent(Intent.ACTION_VIEW, file?.uri ?: task.document.uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                )
            }
        }
    }

    /**
     * An alias of onTransferTaskClick.
     */
    fun onTransferTaskItemClick(task: SftpTransferTask) = onTransferTaskClick(task)

    fun onDismissTransferTaskItemClick(task: SftpTransferTask) {
        _conflictDialogState.value = ConflictDialogState.Hidden
        // The task is removed from the task manager, so it also disappears from sftpTransferTasks
        // and the flows derived from it.
        sessionManager.sftpTaskManager.removeTask(task.id)
    }

    fun onResolvingConflictClick(task: SftpTransferTask, resolve: ConflictResolve) {
        _conflictDialogState.value = ConflictDialogState.Hidden
        // The dialog is hidden first. The task is then retried with the chosen resolution through
        // a newly built retrier and scheduler.
        TransferTaskRetrier(SftpWorkScheduler(sessionManager), sessionManager).retryWithConflictResolve(task, resolve, context)
    }

    // Instant uploads

    private val _showInstantUploadFailDialog = MutableStateFlow<InstantUploadFailDialogState?>(null)
    val showInstantUploadFailDialog: StateFlow<InstantUploadFailDialogState?> = _showInstantUploadFailDialog.asStateFlow()

    fun updateShowInstantUploadFailDialog(state: InstantUploadFailDialogState?) {
        // Null hides the instant upload fail dialog.
        _showInstantUploadFailDialog.value = state
    }

    fun updateRemoteDirectoryAndRetry(request: InstantUploadRequest, sessionId: Int, remoteDirectory: String) {
        updateShowInstantUploadFailDialog(null)
        // The dialog is cleared first. The request's uris are then queued again for the given
        // session, this time to the new remote directory.
        UriUploadScheduler(SftpWorkScheduler(sessionManager), sessionManager)
            .enqueueUploads(sessionId, request.uris, remoteDirectory, context)
    }

    // Links

    private val _sftpStartFolders = MutableStateFlow<Map<Int, String>>(emptyMap())

    /** The folder each SFTP tab opened by "Open in SFTP" shows, by its session id. */
    val sftpStartFolders: StateFlow<Map<Int, String>> = _sftpStartFolders.asStateFlow()

    /**
     * Opens a new SFTP tab on the terminal session's host, showing the path's folder (the path
     * itself when it is a folder) once the session knows its home folder.
     */
    fun onOpenPathInSftp(sessionId: Int, path: String) {
        // If no terminal or SFTP connection is found for the session, nothing opens.
        val clone = cloneConnectionUseCase.clone(sessionId) ?: return
        startSftpConnectionsUseCase.start(listOf(clone)) { openedId ->
            viewModelScope.launch {
                // The SFTP session may already be gone by the time this coroutine runs. In that
                // case no tab is opened and no folder is recorded.
                val session = sessionManager.sftpSessionHelper.getSession(openedId) ?: return@launch
                loadHomePath(session)
                // The coroutine waits until the callback given to stat resumes it with a path.
                // Cancelling viewModelScope cancels that wait.
                val directory = suspendCancellableCoroutine { session.stat(path, DirectoryCheckCallback(it, path)) }
                // Adding to the map builds a new map, so the StateFlow emits. An existing entry
                // for the same id is replaced. The folder is recorded before the screen is told to
                // open the tab, so the tab finds it already there.
                _sftpStartFolders.value += openedId to directory
                // send, unlike the trySend calls elsewhere, suspends while the buffer is full
                // rather than dropping the event.
                _openTerminalScreen.send(openedId)
            }
        }
    }

    // Events

    private val _toastNotificationChannel = Channel<String>(Channel.BUFFERED)
    /**
     * Messages are delivered once each, to a single collector.
     */
    val toastNotificationChannel: Flow<String> = _toastNotificationChannel.receiveAsFlow()

    internal val _openTerminalScreen = Channel<Int>(Channel.BUFFERED)
    /**
     * Carries the session ids of tabs the screen should switch to.
     */
    val openTerminalScreen: Flow<Int> = _openTerminalScreen.receiveAsFlow()

    /** SSH connections picked in the tab bar, for the screen to open through the connection flow. */
    private val _startConnectionFlow = Channel<ActiveConnection>(Channel.BUFFERED)
    /**
     * The screen receives each connection once and runs it through the login flow.
     */
    val startConnectionFlow: Flow<ActiveConnection> = _startConnectionFlow.receiveAsFlow()

    internal val _availableFonts = MutableStateFlow<List<TypefaceModel>>(emptyList())
    val availableFonts: StateFlow<List<TypefaceModel>> = _availableFonts.asStateFlow()

    /**
     * Delegates to updateAvailableFonts with the same list.
     */
    fun setAvailableFonts(fonts: List<TypefaceModel>) = updateAvailableFonts(fonts)

    /** Gives one open terminal tab the colour scheme of that name. */
    fun onColorSchemeSelected(id: TypedSessionId, colorScheme: String) {
        // The scheme is applied in viewModelScope and affects only the given tab's session.
        viewModelScope.launch { applyColorScheme(id, colorScheme) }
    }

    /** The palette of a terminal's colour scheme; other tabs have none of their own. */
    private fun paletteOf(sessionId: TypedSessionId): TerminalPalette {
        // Only terminal tabs have a scheme. SFTP and port-forwarding tabs, and terminals whose
        // holder or session is missing, get the defaults.
        val scheme = (sessionId as? TypedSessionId.Terminal)
            ?.let { SessionRegistry.getHolder(it.sessionId)?.terminalSession?.terminalEmulator?.colorScheme }
        val background = Color(scheme?.background ?: DEFAULT_BACKGROUND)
        val foreground = Color(scheme?.getForeground(false) ?: DEFAULT_FOREGROUND)
        // The background is used for both the first and the third palette colours. With no scheme,
        // the cursor takes the default foreground.
        return TerminalPalette(background, foreground, background, Color(scheme?.cursorColor ?: DEFAULT_FOREGROUND))
    }

    private companion object {
        /**
         * The hex literals do not fit an Int, so they are Longs and toInt keeps the low 32 bits.
         * For example, 0xFF000000 is 4278190080 as a Long and becomes -16777216.
         */
        const val DEFAULT_BACKGROUND = 0xFF000000.toInt()
        const val DEFAULT_FOREGROUND = 0xFFE5E5E5.toInt()
    }
}
