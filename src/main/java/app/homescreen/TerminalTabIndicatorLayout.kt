/*
 * Hosts the terminal screen's connection tab bar and the dialogs and popups tied to it, inside a
 * ConstraintLayout it shares with a view pager, a keyboard panel and a popup frame. On
 * construction it picks a layout mode from the screen size, then puts Compose content into the tab
 * bar's ComposeView. From then on a composable collects the view models' state flows and one-shot
 * events, draws the bar, and runs effects that call back into the host through the constructor
 * lambdas. Switching between wide and narrow mode rewires the constraints and the status bar
 * insets listener, and the side panel's visibility is set on the plain View.
 */
package app.homescreen

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.os.FileUriExposedException
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteScaffoldDefaults
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteType
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.valmenex.torsano.libtermius.wrappers.SelectedConnectionTab
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.ConflictResolve
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.NavigationPopUpWhenLargeActivity
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.navigation.ui.compose.ConnectionTabBarContainer
import com.server.auditor.ssh.client.navigation.ui.compose.NotificationsDialog
import com.server.auditor.ssh.client.navigation.ui.compose.OpenDownloadedItemEffect
import com.server.auditor.ssh.client.navigation.ui.compose.RenameConnectionDialog
import com.server.auditor.ssh.client.navigation.ui.compose.SerialConnectParametersDialog
import com.server.auditor.ssh.client.navigation.ui.compose.StartNewSftpConnectionDialog
import com.server.auditor.ssh.client.navigation.ui.compose.TransferConflictDialog
import com.server.auditor.ssh.client.navigation.ui.compose.TransferTasksBottomSheet
import com.server.auditor.ssh.client.navigation.ui.compose.components.BellState
import com.server.auditor.ssh.client.navigation.ui.compose.components.ConnectionTabBar
import com.server.auditor.ssh.client.navigation.ui.compose.sftp.domain.SftpAnnouncementViewModel
import com.server.auditor.ssh.client.navigation.ui.compose.snippets.presentation.SnippetsPopup
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.ConflictDialogState
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.SelectedConnectionData
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivityViewModel
import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId
import com.server.auditor.ssh.client.ui.connections.presentation.StartNewTerminalConnectionDialog
import com.server.auditor.ssh.client.navigation.ui.compose.hosts.NewHostDialog
import com.server.auditor.ssh.client.ui.historycommand.presentation.CommandHistoryPopup
import com.server.auditor.ssh.client.ui.terminal.presentation.TerminalLinkAction
import com.server.auditor.ssh.client.utils.analytics.AvoAnalytics
import com.server.auditor.ssh.client.utils.analytics.Avo
import com.server.auditor.ssh.client.widget.ScrollableViewPager
import composeutils.ObserveAsEvents
import composeutils.openUriSafely
import dialogs.ErrorDialog
import dialogs.SftpOnboardingDialog
import instantupload.InstantUploadFailDialogState
import instantuploadui.InstantUploadFailDialog
import kotlinx.coroutines.launch
import launchers.BrowserLauncher
import launchers.SetupTeamVaultDefaults
import link.Link
import link.LinkClassifier
import palette.LocalTerminalPalette
import palette.TerminalPalette
import terminal.urlpopup.TerminalUrlPopup
import terminal.urlpopup.UrlItem
import app.helpers.BusinessVaultsPromoNavigation
import app.portforward.ui.PortForwardingScreen
import app.terminal.sessions.HostNameRegistry
import app.terminal.sessions.SessionRegistry
import app.terminal.sessions.WorkingDirectoryStore
import tabbar.TabBarMode
import terminaltheme.TerminalTabBarTheme
import theme.AppTheme
import vaultselector.VaultsSelectorPopup
import java.util.UUID

/**
 * Keeps no state of its own except the current layout mode. Everything it shows comes from the
 * three view models. Everything the host must react to (tab changes, styles, snippets, pasted
 * commands, new SFTP sessions, keyboard clicks) goes out through the callbacks. init looks up
 * child views of rootViewGroup by id at once, so those views must already exist.
 */
internal class TerminalTabIndicatorLayout(
    internal val viewModel: HomeScreenViewModel,
    internal val terminalActivityViewModel: TerminalActivityViewModel,
    internal val sftpAnnouncementViewModel: SftpAnnouncementViewModel,
    internal val rootViewGroup: ConstraintLayout,
    internal val onStylesUpdated: () -> Unit,
    internal val onTabSelected: (Int) -> Unit,
    private val onExecuteSnippetRequest: (String, Boolean) -> Unit,
    private val onCommandPaste: (String, Boolean) -> Unit,
    private val onSnippetVariablesProvided: (String) -> Unit,
    private val onSftpSessionConnected: (TypedSessionId) -> Unit,
    private val onUpdateTabs: () -> Unit,
    private val onKeyboardButtonClick: () -> Unit,
    internal val deferredAction: () -> Unit = {},
) {
    /**
     * Starts false, so on a narrow screen the first applyLayoutMode call returns without touching
     * the constraints the root view already has.
     */
    private var wideLayout = false

    init {
        // Runs before setContent, so the constraints fit the screen before the first composition.
        // Later changes come from the LaunchedEffect keyed on isExpandedLayout.
        applyLayoutMode(isWideScreen())
        rootViewGroup.findViewById<ComposeView>(R.id.compose_terminal_tab_layout).apply {
            // Disposal follows the destruction of the view tree's lifecycle owner rather than
            // detaching from the window, so a detached but still alive screen keeps its
            // composition.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    TerminalTabIndicatorLayoutContent()
                }
            }
        }
    }

    internal fun applyLayoutMode(wide: Boolean) {
        // Returns early when the mode is unchanged, because each real switch clones and reapplies
        // a whole ConstraintSet and asks for new insets. The effect can fire with the same mode
        // that init already applied.
        if (wide == wideLayout) return
        wideLayout = wide
        if (wide) applyInsetsConstraints() else applyDefaultConstraints()
    }

    /**
     * Narrow mode puts the tab bar at the bottom, resting on the keyboard panel, and both the
     * pager and the popup frame end at the tab bar's top.
     */
    private fun applyDefaultConstraints() {
        val tabBar = rootViewGroup.findViewById<ComposeView>(R.id.compose_terminal_tab_layout)
        val pager = rootViewGroup.findViewById<ScrollableViewPager>(R.id.terminal_view_pager)
        val topGap = rootViewGroup.findViewById<Guideline>(R.id.top_pager_gap)
        val keyboard = rootViewGroup.findViewById<ComposeView>(R.id.extended_keyboard_panel)
        val aiPopup = rootViewGroup.findViewById<FrameLayout>(R.id.ai_popup_layout)
        // Removes the wide mode's listener, so status bar insets no longer change the tab bar's
        // top margin.
        ViewCompat.setOnApplyWindowInsetsListener(rootViewGroup.rootView, null)
        val constraints = ConstraintSet().apply {
            // Cloning first keeps every constraint that is not cleared below, so only the listed
            // edges change.
            clone(rootViewGroup)
            // Freeing the tab bar's top lets it hang from its bottom link to the keyboard panel's
            // top.
            clear(tabBar.id, ConstraintSet.TOP)
            connect(tabBar.id, ConstraintSet.BOTTOM, keyboard.id, ConstraintSet.TOP)
            clear(pager.id, ConstraintSet.BOTTOM)
            connect(pager.id, ConstraintSet.BOTTOM, tabBar.id, ConstraintSet.TOP)
            // The pager spans from the top_pager_gap guideline down to the tab bar.
            connect(pager.id, ConstraintSet.TOP, topGap.id, ConstraintSet.TOP)
            clear(aiPopup.id, ConstraintSet.BOTTOM)
            connect(aiPopup.id, ConstraintSet.BOTTOM, tabBar.id, ConstraintSet.TOP)
        }
        constraints.applyTo(rootViewGroup)
        // Starts a new insets pass so the rearranged views get current insets without waiting for
        // the system.
        rootViewGroup.rootView.requestApplyInsets()
    }

    /**
     * Wide mode pins the tab bar to the parent's top. The pager
     * runs from under the tab bar down to the keyboard panel, and the popup frame also ends at the
     * keyboard panel.
     */
    private fun applyInsetsConstraints() {
        val tabBar = rootViewGroup.findViewById<ComposeView>(R.id.compose_terminal_tab_layout)
        val pager = rootViewGroup.findViewById<ScrollableViewPager>(R.id.terminal_view_pager)
        val keyboard = rootViewGroup.findViewById<ComposeView>(R.id.extended_keyboard_panel)
        val aiPopup = rootViewGroup.findViewById<FrameLayout>(R.id.ai_popup_layout)
        // The tab bar now sits at the screen's top, so on every insets pass its top margin follows
        // the status bar height.
        ViewCompat.setOnApplyWindowInsetsListener(rootViewGroup.rootView) { _, insets ->
            applyInsetsTopMargin(tabBar, insets)
        }
        val constraints = ConstraintSet().apply {
            clone(rootViewGroup)
            clear(tabBar.id, ConstraintSet.BOTTOM)
            // With its bottom cleared and its top tied to the parent's top, the bar's height comes
            // from its content.
            connect(tabBar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            clear(pager.id, ConstraintSet.BOTTOM)
            connect(pager.id, ConstraintSet.BOTTOM, keyboard.id, ConstraintSet.TOP)
            connect(pager.id, ConstraintSet.TOP, tabBar.id, ConstraintSet.BOTTOM)
            clear(aiPopup.id, ConstraintSet.BOTTOM)
            connect(aiPopup.id, ConstraintSet.BOTTOM, keyboard.id, ConstraintSet.TOP)
        }
        constraints.applyTo(rootViewGroup)
        // Fires the listener set above right away, so the top margin is set without waiting for
        // the system to send new insets.
        rootViewGroup.rootView.requestApplyInsets()
    }

    /**
     * Only the status bar's top inset is used: a 24 px status bar gives a 24 px top margin, and
     * navigation bar and cutout insets are ignored. The insets are returned as received, not
     * consumed.
     */
    private fun applyInsetsTopMargin(tabBar: ComposeView, insets: WindowInsetsCompat): WindowInsetsCompat {
        val topPx = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        (tabBar.layoutParams as ConstraintLayout.LayoutParams).topMargin = topPx
        return insets
    }

    /**
     * Reads the configuration's dp size at the moment of the call. 800 x 600 dp counts as wide,
     * while 800 x 400 or 500 x 900 does not. It only sets the first mode; after that the
     * navigation suite type decides.
     */
    private fun isWideScreen(): Boolean {
        val c = rootViewGroup.resources.configuration
        return c.screenWidthDp >= 600 && c.screenHeightDp >= 480
    }

    /** The current value of the expanded-layout state the composable keeps. */
    internal fun isExpanded(isExpandedLayoutState: State<Boolean>): Boolean = isExpandedLayoutState.value

    internal fun connectionStyleState(state: State<SelectedConnectionData>): SelectedConnectionData = state.value

    @Suppress("LongMethod")
    @Composable
    private fun TerminalTabIndicatorLayoutContent() {
        val context = LocalContext.current
        val coroutineScope = rememberCoroutineScope()
        // Derived from the current window adaptive info. A NavigationRail result marks the
        // expanded layout used throughout this function.
        val navigationSuiteType =
            NavigationSuiteScaffoldDefaults.calculateFromAdaptiveInfo(currentWindowAdaptiveInfo())
        val isExpandedLayoutState = rememberUpdatedState(
            navigationSuiteType == NavigationSuiteType.NavigationRail
        )
        val isExpandedLayout by isExpandedLayoutState
        // Keeps the View constraints in step with the Compose window size. For example, when a
        // window grows into a rail layout, the constraints switch to wide mode.
        LaunchedEffect(isExpandedLayout) {
            applyHomeState(isExpandedLayoutState)
            notifyTabletLayoutChanged(isExpandedLayoutState)
            SessionRegistry.getHolderIds().forEach { updateTabletLayoutInSession(it.toString(), isExpandedLayout) }
        }
        val tabBarItems by viewModel.connectionTabBarItems.collectAsStateWithLifecycle()
        // Each new list of tab items asks the host to refresh its own tabs.
        LaunchedEffect(tabBarItems) { onUpdateTabs() }
        val selectedConnectionDataState = viewModel.selectedConnectionStyle.collectAsStateWithLifecycle()
        val selectedConnectionData by selectedConnectionDataState
        val selectedSessionId = selectedConnectionData.selectedConnectionStyle?.typedSessionId
        // Keyed on the session id alone, so the host restyles when another session is selected.
        // The effect keyed on the whole selected data further down also catches palette changes
        // within the same session.
        LaunchedEffect(selectedSessionId) {
            onStylesUpdated()
            // The focused kind of tab decides the keyboard button and the SFTP announcement.
            selectedSessionId?.let { updateTerminalSessionState(it, this@TerminalTabIndicatorLayout) }
        }
        val showSftpOnboarding by sftpAnnouncementViewModel.showSftpOnboarding
            .collectAsStateWithLifecycle()
        val selectedPosition = selectedConnectionData.selectedPosition
        // Only terminal sessions bring their own palette; everything else uses the theme colors.
        val palette = selectedConnectionData
            .takeIf { it.selectedConnectionStyle?.typedSessionId is TypedSessionId.Terminal }
            ?.palette
            ?: TerminalPalette(
                AppTheme.colors.background, AppTheme.colors.onBackground,
                AppTheme.colors.background, AppTheme.colors.accent,
            )
        // The tab bar mode follows the type of the selected session. A null id (nothing selected),
        // an SFTP session and a port forwarding session all give Default.
        val tabBarMode = if (selectedSessionId is TypedSessionId.Terminal) {
            TabBarMode.Terminal
        } else {
            TabBarMode.Default
        }
        val showBell by viewModel.showBell.collectAsStateWithLifecycle()
        val showNotificationsDialog by viewModel.showNotificationsDialog
            .collectAsStateWithLifecycle()
        val vaultsSelectorState by viewModel.vaultsSelectorStateFlow
            .collectAsStateWithLifecycle()
        val isVaultsPopupVisible by viewModel.isVaultsPopupVisible
            .collectAsStateWithLifecycle()
        val snippetsFlowState by viewModel.snippetsFlowState.collectAsStateWithLifecycle()
        val historyCommandsFlowState by viewModel.historyCommandsFlowState
            .collectAsStateWithLifecycle()
        val renameConnectionDialogState by viewModel.showRenameConnectionDialog
            .collectAsStateWithLifecycle()
        val instantUploadFailState by viewModel.showInstantUploadFailDialog
            .collectAsStateWithLifecycle()
        ObserveAsEvents(viewModel.showBusinessVaultsPromoFlow) {
            BusinessVaultsPromoNavigation.openBusinessVaultsPromo(context)
        }
        // Resolved during composition and captured by the event block on the next line, where it
        // becomes the path of the account page address.
        val newVaultLink = stringResource(R.string.business_vaults_new_vault_link)
        ObserveAsEvents(viewModel.openCreateNewVaultWebPage) { openAccountPage(newVaultLink, context) }
        val tabKeyboardButtonAction by terminalActivityViewModel.tabKeyboardButtonAction
            .collectAsStateWithLifecycle()
        val hasTransferTasks by viewModel.hasTransferTasks.collectAsStateWithLifecycle()
        val isProgress by viewModel.isProgress.collectAsStateWithLifecycle()
        val showTransferError by viewModel.showTransferError.collectAsStateWithLifecycle()
        val conflictDialogState by viewModel.conflictDialogState.collectAsStateWithLifecycle()
        val showTransferBottomSheet by viewModel.showTransferBottomSheet
            .collectAsStateWithLifecycle()
        val sftpTransferTasks by viewModel.sftpTransferTasks.collectAsStateWithLifecycle()
        val isNewConnectionVariantsPopupVisible by viewModel.isNewConnectionVariantsPopupVisible
            .collectAsStateWithLifecycle()
        val showStartNewConnectionSftp by viewModel.showStartNewConnectionSFTP
            .collectAsStateWithLifecycle()
        val showStartNewTerminalConnection by viewModel.showStartNewTerminalConnection
            .collectAsStateWithLifecycle()
        val serialConnectParametersDialogState by viewModel.serialConnectParametersDialogState
            .collectAsStateWithLifecycle()
        val showPortForwarding by viewModel.showPortForwarding.collectAsStateWithLifecycle()
        // Holds the message from a failed attempt to open a downloaded item. When it is non-null,
        // ErrorDialog is shown further down, and dismissing the dialog sets it back to null.
        var errorMessage by remember { mutableStateOf<String?>(null) }
        ObserveAsEvents(viewModel.toastNotificationChannel) { message ->
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
        // Ids from this event are wrapped as SFTP session ids before going to the host.
        ObserveAsEvents(viewModel.openTerminalScreen) { sessionId ->
            onSftpSessionConnected(TypedSessionId.Sftp(sessionId))
        }
        // Failures are reported as a message string and stored in errorMessage so ErrorDialog can
        // show them.
        OpenDownloadedItemEffect(viewModel.openDownloadedItemIntent) { message -> errorMessage = message }
        LaunchedEffect(navigationSuiteType) { invokeDeferredAction() }
        BackHandler { finishActivityWithTransition(context) }
        // Restyles the host when switching between compact and expanded layouts as well.
        LaunchedEffect(isExpandedLayout) { onStylesUpdated() }
        ObserveAsEvents(viewModel.showInviteTeamMember) { openSetupTeamVaultFlow(context) }
        ObserveAsEvents(viewModel.showSyncPersonalPromo) { openBackupAndSyncFlow(context) }
        val isSidePanelOpened by terminalActivityViewModel.isSidePanelOpened
            .collectAsStateWithLifecycle()
        // The tablet side panel shows only when the view model marks it open and the layout is
        // expanded. In a compact layout it stays hidden even if marked open.
        val showTabletSidePanel = isSidePanelOpened && isExpandedLayout
        // Visibility is a property of a View outside this composition, so this effect pushes it
        // whenever the combined flag changes.
        LaunchedEffect(showTabletSidePanel) { setTabletSidePanelVisibility(showTabletSidePanel) }
        // Reports the selected index to the host on every change, including the first composition.
        LaunchedEffect(selectedPosition) { selectPositionAction(selectedPosition, this@TerminalTabIndicatorLayout) }
        LaunchedEffect(selectedConnectionData) {
            invokeIfStyleSelected(selectedConnectionDataState, this@TerminalTabIndicatorLayout)
        }
        val isRailLayout = navigationSuiteType == NavigationSuiteType.NavigationRail
        // Children read the palette through LocalTerminalPalette, so the tab bar background below
        // follows the selected terminal's colors.
        CompositionLocalProvider(LocalTerminalPalette provides palette) {
            TerminalTabBarTheme(LocalTerminalPalette.current.tabBarBackground) {
                ConnectionTabBarContainer(isExpandedLayout) {
                    // The tab's keyboard button appears only in compact layouts and never for SFTP
                    // tabs. For example, an expanded terminal tab gets null here and relies on
                    // showTabletKeyboardButton instead.
                    val keyboardButtonAction =
                        if (!isExpandedLayout && selectedSessionId !is TypedSessionId.Sftp) {
                            tabKeyboardButtonAction
                        } else {
                            null
                        }
                    // The bell is shown in the tab bar only in the rail layout.
                    val bellState = if (isRailLayout) showBell else BellState.HIDDEN
                    val showTabletKeyboardButton =
                        isExpandedLayout && selectedSessionId is TypedSessionId.Terminal
                    // Rail layouts get 15 dp of horizontal padding. Every layout also gets
                    // horizontal system bar padding, appended when the modifier is passed.
                    var tabBarModifier: Modifier = Modifier
                    if (isRailLayout) {
                        tabBarModifier = tabBarModifier.padding(horizontal = 15.dp)
                    }
                    // The arguments are positional, so their order must match ConnectionTabBar's
                    // parameters. Selecting a tab sends a ConnectionTabSelected with the raw
                    // session id to the view model. Disconnect closes a terminal session directly,
                    // closes an SFTP session with a true flag, and ends a port forwarding.
                    ConnectionTabBar(
                        tabBarMode,
                        isRailLayout,
                        tabBarItems,
                        vaultsSelectorState,
                        isNewConnectionVariantsPopupVisible,
                        { coroutineScope.launch { viewModel.updateVaultsPopupVisibility(true) } },
                        { sessionId ->
                            viewModel.updateSelectedTab(
                                SelectedConnectionTab.ConnectionTabSelected(sessionId.sessionId)
                            )
                        },
                        { viewModel.updateIsNewConnectionVariantsPopupVisible(true) },
                        viewModel::onRenameTabClick,
                        viewModel::onDuplicateTabClick,
                        viewModel::onCloseTabClick,
                        { sessionId ->
                            when (sessionId) {
                                is TypedSessionId.Terminal ->
                                    SessionManager.getInstance().terminalSessionHelper.disconnectTerminalSession(sessionId.sessionId)
                                is TypedSessionId.Sftp ->
                                    SessionManager.getInstance().disconnectSftpSession(sessionId.sessionId, true)
                                is TypedSessionId.PortForwarding ->
                                    SessionManager.getInstance().portForwardingSessionHelper.disconnectPortForwardingSession(sessionId.sessionId)
                            }
                        },
                        { viewModel.updateTransferBottomSheetVisibility(true) },
                        hasTransferTasks,
                        keyboardButtonAction,
                        isProgress,
                        showTransferError,
                        bellState,
                        { viewModel.updateShowNotificationsDialog(true) },
                        viewModel::onNotificationClick,
                        { viewModel.updateIsNewConnectionVariantsPopupVisible(false) },
                        onKeyboardButtonClick,
                        showTabletKeyboardButton,
                        showTabletSidePanel,
                        { toggleTabletSidePanel() },
                        tabBarModifier.windowInsetsPadding(
                            WindowInsets.systemBars.only(WindowInsetsSides.Horizontal)
                        ),
                    )
                    // The dialog's visibility and content come from its state; confirm and dismiss
                    // go straight to the view model.
                    RenameConnectionDialog(
                        renameConnectionDialogState,
                        viewModel::renameConnection,
                        viewModel::dismissRenameConnectionDialog,
                    )
                    // A retry needs the request carried by one of two fail states. Any other state
                    // yields null, and then, as when no session is selected, the retry callback
                    // does nothing.
                    if (instantUploadFailState != null) {
                        instantUploadFailState?.let { failState ->
                            InstantUploadFailDialog(
                                failState,
                                { remoteDirectory ->
                                    val request =
                                        (failState as? InstantUploadFailDialogState.RemoteDirectoryNotFound)?.request
                                            ?: (failState as? InstantUploadFailDialogState.PermissionDenied)?.request
                                    // For example, a PermissionDenied state with a selected
                                    // session retries its request in the newly entered remote
                                    // directory.
                                    if (request != null && selectedSessionId?.sessionId != null) {
                                        viewModel.updateRemoteDirectoryAndRetry(
                                            request,
                                            selectedSessionId.sessionId,
                                            remoteDirectory,
                                        )
                                    }
                                },
                                { viewModel.updateShowInstantUploadFailDialog(null) },
                            )
                        }
                    }
                    // Quick connect and recent entries differ only in the origin passed to the
                    // view model. The fourth callback uses onStartRecentTerminalConnection for
                    // recent items.
                    StartNewTerminalConnectionDialog(
                        showStartNewTerminalConnection,
                        { viewModel.updateShowStartNewTerminalConnectionVisible(false) },
                        { hostId ->
                            viewModel.onStartTerminalConnection(hostId, Avo.ConnectionOrigin.QUICK_CONNECT)
                        },
                        { hostId ->
                            viewModel.onStartTerminalConnection(
                                hostId,
                                Avo.ConnectionOrigin.QUICK_CONNECT_RECENT,
                            )
                        },
                        { hostId ->
                            viewModel.onStartRecentTerminalConnection(
                                hostId,
                                Avo.ConnectionOrigin.QUICK_CONNECT_RECENT,
                            )
                        },
                        viewModel::onCreateNewHostClick,
                        {
                            // Closes this dialog first, then selects the sftp variant, just as the
                            // generic variant callback below would for any other variant.
                            viewModel.dismissStartNewTerminalConnection()
                            viewModel.onNewConnectionVariantSelected("sftp")
                        },
                        viewModel::onNewConnectionVariantSelected,
                    )
                    // Both starting callbacks go straight to the view model. Dismissal is separate
                    // from the terminal dialog's own dismiss.
                    StartNewSftpConnectionDialog(
                        showStartNewConnectionSftp,
                        viewModel::dismissStartNewConnectionSftp,
                        viewModel::onStartSftpConnection,
                        viewModel::onStartRecentSftpConnection,
                    )
                    SerialConnectParametersDialog(
                        serialConnectParametersDialogState,
                        viewModel::dismissSerialConnectParametersDialog,
                    )
                    if (showPortForwarding) PortForwardingScreen(viewModel::dismissPortForwarding)
                    // Snippet actions skip the view model and go straight to the host's callbacks.
                    SnippetsPopup(
                        snippetsFlowState,
                        viewModel::dismissSnippetsPopup,
                        onExecuteSnippetRequest,
                        onSnippetVariablesProvided,
                        onCommandPaste,
                    )
                    // History commands are pasted or executed through the terminal view model, not
                    // through the host callbacks.
                    CommandHistoryPopup(
                        historyCommandsFlowState,
                        viewModel::dismissHistoryCommandsPopup,
                        terminalActivityViewModel::pasteHistoryCommand,
                        terminalActivityViewModel::executeHistoryCommand,
                    )
                    NewHostDialog(
                        viewModel.showNewHostEditor.collectAsStateWithLifecycle().value,
                        viewModel::onSaveNewHost,
                        viewModel::dismissNewHostEditor,
                    )
                    NotificationsDialog(showNotificationsDialog) {
                        viewModel.updateShowNotificationsDialog(false)
                    }
                    // Shown only while the flag is set. The tab bar's vault button sets it to
                    // true, and dismissing sets it to false.
                    if (isVaultsPopupVisible) {
                        VaultsSelectorPopup(
                            state = vaultsSelectorState,
                            onVaultSelected = viewModel::onVaultSelected,
                            onDismiss = { viewModel.updateVaultsPopupVisibility(false) },
                        )
                    }
                    // onTaskDismiss goes to the same view model handler that the conflict dialog
                    // uses for Cancel.
                    if (showTransferBottomSheet) {
                        TransferTasksBottomSheet(
                            tasks = sftpTransferTasks,
                            onDismiss = { viewModel.updateTransferBottomSheetVisibility(false) },
                            onTaskClick = viewModel::onTransferTaskClick,
                            onTaskDismiss = viewModel::onDismissTransferTaskItemClick,
                        )
                    }
                    // conflictDialogState is a delegated property, so Kotlin cannot smart cast it,
                    // and the explicit cast on the next line is needed.
                    if (conflictDialogState is ConflictDialogState.Visible) {
                        val task = (conflictDialogState as ConflictDialogState.Visible).task
                        // Cancel becomes a dismissal of the task. Every other resolve goes to the
                        // view model together with the task it belongs to.
                        TransferConflictDialog(
                            task = task,
                            onResolve = { resolvingTask, resolve ->
                                if (resolve == ConflictResolve.Cancel) {
                                    viewModel.onDismissTransferTaskItemClick(resolvingTask)
                                } else {
                                    viewModel.onResolvingConflictClick(resolvingTask, resolve)
                                }
                            },
                        )
                    }
                    // Receives the navigation suite type along with the flag, plus the
                    // announcement view model's dismiss and action handlers.
                    SftpOnboardingDialog(
                        showSftpOnboarding,
                        navigationSuiteType,
                        sftpAnnouncementViewModel::dismissSftpOnboarding,
                        sftpAnnouncementViewModel::onSftpOnboardingAction,
                    )
                    errorMessage?.let { message ->
                        ErrorDialog(message = message, onDismiss = { errorMessage = null })
                    }
                    // Holds the latest detected links from the terminal. A non-null value with a
                    // non-empty list opens the links popup, and each action that should close it
                    // sets this back to null.
                    var detectedLinks by remember {
                        mutableStateOf<TerminalActivityViewModel.DetectedUrls?>(null)
                    }
                    ObserveAsEvents(terminalActivityViewModel.detectedUrls) { detectedLinks = it }
                    // An event with an empty list shows nothing, the same as null.
                    detectedLinks?.takeIf { it.urls.isNotEmpty() }?.let { links ->
                        val uriHandler = LocalUriHandler.current
                        val clipboard = LocalClipboard.current
                        // Rebuilt only when a new DetectedUrls instance arrives, because building
                        // the items queries the session manager and the host stores.
                        val linkItems = remember(links) { buildLinkItems(links) }
                        // setClipEntry is a suspend function, so copying is launched in the
                        // composition's coroutine scope.
                        val copyToClipboard: (String) -> Unit = { url ->
                            coroutineScope.launch { copyUrlToClipboard(clipboard, url) }
                        }
                        TerminalUrlPopup(
                            linkItems,
                            { item ->
                                when (item.action) {
                                    // Open leaves the popup showing. A failure shows a toast, with
                                    // a file-specific message when the platform throws
                                    // FileUriExposedException.
                                    TerminalLinkAction.Open ->
                                        openUriSafely(uriHandler, item.link.url) { error ->
                                            showToast(
                                                context,
                                                if (error is FileUriExposedException) {
                                                    R.string.terminal_url_popup_file_cannot_be_opened
                                                } else {
                                                    R.string.something_went_wrong
                                                },
                                            )
                                        }
                                    // Only a FilePath item with a known session is opened in SFTP.
                                    // Otherwise nothing is opened, but the popup closes either
                                    // way.
                                    TerminalLinkAction.OpenInSftp -> {
                                        val sessionId = links.sessionId
                                        val filePath = item.link as? Link.File
                                        if (sessionId != null && filePath != null) {
                                            viewModel.onOpenPathInSftp(sessionId, filePath.path)
                                        }
                                        detectedLinks = null
                                    }
                                    // Copy closes the popup after the toast. The long press
                                    // callback below also copies, but it leaves the popup open and
                                    // shows no toast.
                                    TerminalLinkAction.Copy -> {
                                        copyToClipboard(item.link.url)
                                        showToast(context, R.string.terminal_url_popup_copied)
                                        detectedLinks = null
                                    }
                                }
                            },
                            { item -> copyToClipboard(item.link.url) },
                            { detectedLinks = null },
                        )
                    }
                }
            }
        }
    }

    /**
     * Turns each detected string into a popup item with the action it allows. A URL opens and
     * plain text copies. A file path opens in SFTP only when a session exists and
     * DetectedLinkParser.isSftpPath accepts it against the host candidates; otherwise it falls
     * back to Copy.
     */
    private fun buildLinkItems(detectedUrls: TerminalActivityViewModel.DetectedUrls): List<UrlItem> {
        val sessionId = detectedUrls.sessionId
        val hostname = sessionId?.let { HostNameRegistry.getHostName(it) }
        val promptHost = sessionId?.let { WorkingDirectoryStore.getHostName(it) }
        // Names under which the session's host may appear in a detected path.
        val hostCandidates = sessionId?.let { id ->
            val activeConnection = SessionManager.getInstance().getActiveConnection(id)
            // Null entries are dropped, so with no active connection and no stored names the list
            // is empty. With no session at all, the fallback below is an empty list too.
            listOfNotNull(activeConnection?.alias, activeConnection?.host, hostname, promptHost)
        } ?: emptyList()
        return detectedUrls.urls.map { url ->
            when (val link = LinkClassifier.classify(url)) {
                is Link.Open -> UrlItem(link, TerminalLinkAction.Open)
                is Link.CopyOnly -> UrlItem(link, TerminalLinkAction.Copy)
                is Link.File -> {
                    // For example, a path that isSftpPath accepts for a session gives OpenInSftp.
                    // The same path with no session, hostname or prompt host gives Copy with false
                    // (unverified). The third argument is true when SFTP is ruled out against a
                    // stored name, so the file is on another machine.
                    val canOpenInSftp = sessionId != null && LinkClassifier.isSessionHost(link, hostCandidates)
                    UrlItem(
                        link,
                        if (canOpenInSftp) TerminalLinkAction.OpenInSftp else TerminalLinkAction.Copy,
                        !canOpenInSftp && (hostname != null || promptHost != null),
                    )
                }
            }
        }
    }

    /**
     * Tells the view model first, then flips the View directly, so the panel changes at once
     * instead of waiting for the effect on isSidePanelOpened. That effect also writes the
     * visibility, from the open flag combined with the expanded layout.
     */
    private fun toggleTabletSidePanel() {
        terminalActivityViewModel.onSidePanelButtonClick()
        val sidePanel = rootViewGroup.findViewById<ComposeView>(R.id.tablet_side_panel)
        sidePanel.visibility = if (sidePanel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    /**
     * Takes a string resource id, which Toast resolves through the given context.
     */
    private fun showToast(context: Context, messageResId: Int) {
        Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show()
    }

    /**
     * Appends the given path to a fixed account site address and hands the result to
     * BrowserLauncher.
     */
    private fun openAccountPage(newVaultPath: String, context: Context) {
        val url = "https://account.app.example/$newVaultPath"
        BrowserLauncher.open(context, url)
    }

    private fun openSetupTeamVaultFlow(context: Context) {
        // Each start reports the SFTP screen as its origin, together with a fresh random UUID.
        AvoAnalytics.getInstance()
            .reportTeamVaultSetupStarted(Avo.OpenedFrom.SFTP_SCREEN, UUID.randomUUID().toString())
        // Opens the onboarding step with an empty list and an empty default selection.
        NavigationPopUpWhenLargeActivity.start(
            context,
            NavigationPopUpWhenLargeActivity.NavigationDestination.SetupTeamVaultFlow(
                NavigationPopUpWhenLargeActivity.SetupTeamVaultFlowStartDestination.Onboarding(
                    emptyList(),
                    SetupTeamVaultDefaults.emptySelection(),
                )
            ),
        )
    }

    private fun openBackupAndSyncFlow(context: Context) {
        // Both analytics reports are sent before the activity starts. The promo is reported as
        // shown from the navigation panel with a false flag.
        AvoAnalytics.getInstance().reportBackupAndSyncPromoShown(Avo.From.NAV_PANEL, false)
        AvoAnalytics.getInstance().reportBackupAndSyncFlowStarted()
        // The router activity is chosen by its class, and the flow it opens by the action string.
        val intent = Intent(context, NavigationRouterActivity::class.java)
        intent.action = "backupAndSyncFlow"
        context.startActivity(intent)
    }
}
