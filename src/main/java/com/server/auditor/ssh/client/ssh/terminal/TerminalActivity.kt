/*
 * The launcher: the terminal screen. The connection tab bar (TerminalTabIndicatorLayout) sits with
 * its view models in the layout's ConstraintLayout beside the session pager, one page per tab (a
 * TerminalView on the tab's terminal session, an SftpPage on an SFTP tab's session, whose document
 * pickers the screen opens), the extra keys panel and the popup frame.
 * Tabs and pages follow each other: selecting a tab turns the pager, swiping the pager selects the
 * tab. Snippets, history commands and extra keys go to the session on the selected page, and a tap
 * on a link in a terminal page opens the links popup. A host picked in the tab bar opens through
 * the connection flow dialog; the session notification's intent opens the connections screen over
 * the terminal screen.
 */
package com.server.auditor.ssh.client.ssh.terminal

import android.content.Context
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.di.AppDatabaseAccess
import app.homescreen.TerminalTabIndicatorLayout
import app.terminal.sessions.SessionRegistry
import app.vaults.VaultFlows
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.debug.DebugPanelFragment
import com.server.auditor.ssh.client.navigation.NavigationRouterActivity
import com.server.auditor.ssh.client.navigation.ui.compose.sftp.domain.SftpAnnouncementViewModel
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HostsSource
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.SnippetEntry
import com.server.auditor.ssh.client.widget.ScrollableViewPager
import com.valmenex.terminal.view.TerminalView
import com.valmenex.torsano.libtermius.wrappers.SelectedConnectionTab
import kotlinx.coroutines.launch
import repository.VaultsRepository
import ssh.terminal.historymenu.TerminalExtraKeysPanel
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.server.auditor.ssh.client.ssh.terminal.extrapanel.domain.TerminalSnippetsPanelViewModel
import com.server.auditor.ssh.client.ssh.terminal.extrapanel.presentation.TerminalSnippetsPanel
import com.server.auditor.ssh.client.ssh.terminal.extrapanel.presentation.SnippetVariablesDialog
import terminal.ModifierKeysStore
import theme.AppTheme
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog
import android.content.Intent
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.server.auditor.ssh.client.fragments.terminals.ConnectionsScreen
import com.server.auditor.ssh.client.fragments.terminals.ConnectionsScreenViewModel
import androidx.activity.result.contract.ActivityResultContracts
import com.server.auditor.ssh.client.navigation.ui.compose.sftp.presentation.SftpPage
import kotlinx.coroutines.flow.map

class TerminalActivity : AppCompatActivity() {

    private val homeScreenViewModel: HomeScreenViewModel by viewModels {
        viewModelFactory {
            initializer {
                HomeScreenViewModel(
                    applicationContext,
                    TermiusStorage.getInstance().insensitiveKeyValueRepository,
                    HostsSource(),
                    VaultFlows(VaultsRepository.getInstance()),
                )
            }
        }
    }
    private val terminalActivityViewModel: TerminalActivityViewModel by viewModels()
    private val sftpAnnouncementViewModel: SftpAnnouncementViewModel by viewModels {
        viewModelFactory { initializer { SftpAnnouncementViewModel(TermiusStorage.getInstance().insensitiveKeyValueRepository) } }
    }

    private val snippetsPanelViewModel: TerminalSnippetsPanelViewModel by viewModels()
    // The script structure of the snippet whose variables the form asks for before it runs.
    private val snippetVariables = mutableStateOf<String?>(null)

    // The connections screen, which the session notification opens with VIEW_CHOSEN_CONNECTIONS.
    private val connectionsScreenViewModel: ConnectionsScreenViewModel by viewModels()
    private val connectionsScreenShown = mutableStateOf(false)

    /** Hosts the connections screen in a full-screen dialog and opens it if [intent] asks for it. */
    private fun hostConnectionsScreen(intent: Intent?) {
        val close = { connectionsScreenShown.value = false }
        addContentView(ComposeView(this).apply {
            setContent {
                if (connectionsScreenShown.value) AppTheme {
                    Dialog(close, DialogProperties(usePlatformDefaultWidth = false)) {
                        ConnectionsScreen(
                            connectionsScreenViewModel,
                            onOpen = {
                                homeScreenViewModel.updateSelectedTab(SelectedConnectionTab.ConnectionTabSelected(it.sessionId))
                                close()
                            },
                            onClose = homeScreenViewModel::onCloseTabClick,
                            onDuplicate = homeScreenViewModel::onDuplicateTabClick,
                            onDismiss = close,
                        )
                    }
                }
            }
        }, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        openConnectionsScreen(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openConnectionsScreen(intent)
    }

    /** The intent's chosen connection opens as the only selected card. */
    private fun openConnectionsScreen(intent: Intent?) {
        if (intent?.action != "VIEW_CHOSEN_CONNECTIONS") return
        connectionsScreenViewModel.dismissActionMode()
        intent.getLongExtra("active_connection_item", -1L).takeIf { it >= 0 }
            ?.let { connectionsScreenViewModel.onSelectConnectionId(TypedSessionId.Terminal(it.toInt())) }
        connectionsScreenShown.value = true
    }

    // The SFTP page that opened a picker gets what was picked.
    private var sftpPickerPage: SftpPage? = null
    private val pickDocuments =
        registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { sftpPickerPage?.onPicked(it) }
    private val pickFolder =
        registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { sftpPickerPage?.onPicked(listOfNotNull(it)) }

    private fun openSftpPicker(page: SftpPage, folder: Boolean) {
        sftpPickerPage = page
        if (folder) pickFolder.launch(null) else pickDocuments.launch(arrayOf("*/*"))
    }

    private lateinit var pager: ScrollableViewPager
    private val pagerAdapter = SessionPagerAdapter()
    private var keyboardShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terminal)
        pager = findViewById(R.id.terminal_view_pager)
        pager.adapter = pagerAdapter
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val id = pagerAdapter.sessionIds.getOrNull(position) ?: return
                homeScreenViewModel.updateSelectedTab(SelectedConnectionTab.ConnectionTabSelected(id.sessionId))
            }
        })
        TerminalTabIndicatorLayout(
            homeScreenViewModel,
            terminalActivityViewModel,
            sftpAnnouncementViewModel,
            findViewById<ConstraintLayout>(R.id.terminal_root),
            onStylesUpdated = ::applySelectedStyle,
            onTabSelected = ::showPage,
            onExecuteSnippetRequest = { script, _ -> terminalActivityViewModel.onExecuteHistoryRequest(script) },
            onCommandPaste = { command, _ -> terminalActivityViewModel.onPasteHistoryRequest(command) },
            onSnippetVariablesProvided = { snippetVariables.value = it },
            onSftpSessionConnected = { id ->
                homeScreenViewModel.updateSelectedTab(SelectedConnectionTab.ConnectionTabSelected(id.sessionId))
            },
            onUpdateTabs = { pagerAdapter.update(homeScreenViewModel.connectionTabBarItems.value.map { it.sessionId }) },
            onKeyboardButtonClick = ::toggleKeyboard,
        )
        // The extra keys go to the terminal on the selected page, with the armed modifiers.
        val modifierKeys = ModifierKeysStore()
        // The Snippets key opens the snippets panel above the keys; a snippet with variables
        // (from the panel or the snippets popup) runs once the variables form has their values.
        findViewById<ComposeView>(R.id.extended_keyboard_panel).setContent {
            AppTheme {
                var showSnippets by remember { mutableStateOf(false) }
                Column {
                    if (showSnippets) {
                        TerminalSnippetsPanel(
                            snippetsPanelViewModel,
                            onDismiss = { showSnippets = false },
                            onExecute = terminalActivityViewModel::onExecuteHistoryRequest,
                            onPaste = terminalActivityViewModel::onPasteHistoryRequest,
                            onSnippetWithVariables = { snippetVariables.value = it },
                        )
                    }
                    snippetVariables.value?.let {
                        SnippetVariablesDialog(it, onDismiss = { snippetVariables.value = null }) { script ->
                            terminalActivityViewModel.onExecuteHistoryRequest(script)
                            snippetVariables.value = null
                        }
                    }
                    TerminalExtraKeysPanel(
                        modifierKeys,
                        onSendKey = { key, flags -> terminalActivityViewModel.focusedSession()?.sendKeyWithFlags(key, flags) },
                        onActionKey = { if (it.keyValue == "Snippets") showSnippets = !showSnippets else onActionKey(it.keyValue) },
                    )
                }
            }
        }
        // An SSH connection picked in the tab bar opens through the connection flow dialog.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                homeScreenViewModel.startConnectionFlow.collect { connection ->
                    val saved = homeScreenViewModel.hostsSource.savedHost(connection.hostId)
                    val ssh = connection.safeSshProperties
                    NewConnectionFlowDialog.newInstance(
                        connection.host, ssh.port ?: HostsSource.DEFAULT_SSH_PORT, ssh.user.orEmpty(),
                        saved?.sshIdentity?.password, connection.alias, saved?.startupSnippet?.expression, connection.hostId
                    ).show(supportFragmentManager, NewConnectionFlowDialog.TAG)
                }
            }
        }
        lifecycleScope.launch { NavigationRouterActivity.openForAccountState(this@TerminalActivity) }
        DebugPanelFragment.offer(this)
        hostConnectionsScreen(intent.takeIf { savedInstanceState == null })
    }

    /**
     * The panel's action keys, on the focused terminal: History and Snippet list open their popups,
     * SFTP opens the terminal's host in a new SFTP tab, Paste password pastes the saved password.
     */
    private fun onActionKey(keyValue: String) {
        val focused = terminalActivityViewModel.focusedTerminalId
        when (keyValue) {
            "History" -> homeScreenViewModel.showHistoryCommandsFlow(
                terminalActivityViewModel.focusedSession()?.historyCommands.orEmpty()
            )
            "Snippet list" -> homeScreenViewModel.showSnippetsFlow(
                AppDatabaseAccess.getInstance().snippetDBAdapter.getItemListWhichNotDeleted()
                    .map { SnippetEntry(it.title.orEmpty(), it.expression.orEmpty()) }
            )
            "SFTP" -> focused?.let { homeScreenViewModel.onCloneAsSftpConnectionClick(TypedSessionId.Terminal(it)) }
            "Paste_password" -> focused?.let { SessionRegistry.getHolder(it)?.connection?.hostId }
                ?.let { homeScreenViewModel.hostsSource.savedHost(it)?.sshIdentity?.password }
                ?.takeIf { it.isNotEmpty() }?.let(terminalActivityViewModel::onPasteHistoryRequest)
        }
    }

    private fun showPage(position: Int) {
        if (position != pager.currentItem) pager.currentItem = position
        terminalActivityViewModel.onSessionFocused(pagerAdapter.sessionIds.getOrNull(position))
    }

    /** The screen takes the selected terminal's background colour. */
    private fun applySelectedStyle() {
        val palette = homeScreenViewModel.selectedConnectionStyle.value.palette ?: return
        pager.setBackgroundColor(palette.background.toArgb())
    }

    private fun toggleKeyboard() {
        val view = pagerAdapter.viewAt(pager.currentItem) as? TerminalView ?: return
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        keyboardShown = !keyboardShown
        if (keyboardShown) {
            view.requestFocus()
            inputMethodManager.showSoftInput(view, 0)
        } else {
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
        terminalActivityViewModel.onKeyboardVisibilityChanged(keyboardShown)
    }

    /** One page per tab: a terminal shows its session's TerminalView, an SFTP tab its SftpPage. */
    private inner class SessionPagerAdapter : PagerAdapter() {
        var sessionIds: List<TypedSessionId> = emptyList()
            private set
        private val views = mutableMapOf<TypedSessionId, View>()

        fun update(ids: List<TypedSessionId>) {
            if (ids == sessionIds) return
            sessionIds = ids
            views.keys.retainAll(ids.toSet())
            notifyDataSetChanged()
        }

        fun viewAt(position: Int): View? = sessionIds.getOrNull(position)?.let { views[it] }

        override fun getCount() = sessionIds.size

        override fun isViewFromObject(view: View, item: Any) = view === item

        override fun getItemPosition(item: Any): Int {
            val id = views.entries.firstOrNull { it.value === item }?.key ?: return POSITION_NONE
            return sessionIds.indexOf(id).takeIf { it >= 0 } ?: POSITION_NONE
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val id = sessionIds[position]
            val view = views.getOrPut(id) { pageFor(container.context, id) }
            (view.parent as? ViewGroup)?.removeView(view)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }

        private fun pageFor(context: Context, id: TypedSessionId): View = when (id) {
            is TypedSessionId.Terminal -> TerminalView(context).apply {
                SessionRegistry.getHolder(id.sessionId)?.terminalSession?.let { attachSession(it) }
                // A tap on a link shows it in the tab bar's links popup.
                gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                    override fun onDown(e: MotionEvent) = true

                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        linkAt(e.x, e.y)?.let { terminalActivityViewModel.onUrlsDetected(listOf(it), id.sessionId) }
                        return true
                    }
                })
            }
            is TypedSessionId.Sftp -> SessionRegistry.getStateHolder(id.sessionId)?.session?.let { session ->
                SftpPage(context, session, homeScreenViewModel.sftpStartFolders.map { it[id.sessionId] }, ::openSftpPicker)
            } ?: View(context)
            else -> TextView(context).apply {
                text = SessionRegistry.getStateHolder(id.sessionId)?.connection?.host.orEmpty()
            }
        }
    }
}
