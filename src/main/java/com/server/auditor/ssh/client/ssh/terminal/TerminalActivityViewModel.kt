/*
 * The terminal screen's own state beside the tabs: which session is focused and whether it is a
 * terminal (that decides the tab's keyboard button), the tablet side panel, the links detected in
 * a terminal for the links popup, and history commands pasted or run in the focused terminal.
 */
package com.server.auditor.ssh.client.ssh.terminal

import androidx.lifecycle.ViewModel
import app.terminal.sessions.SessionRegistry
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

class TerminalActivityViewModel : ViewModel() {

    /** The keyboard button of a terminal tab: it opens the soft keyboard, or hides it when shown. */
    enum class KeyboardButtonAction { Show, Hide }

    data class DetectedUrls(val urls: List<String>, val sessionId: Int?)

    private val _tabKeyboardButtonAction = MutableStateFlow<KeyboardButtonAction?>(null)
    val tabKeyboardButtonAction: StateFlow<KeyboardButtonAction?> = _tabKeyboardButtonAction.asStateFlow()

    private val _isSidePanelOpened = MutableStateFlow(false)
    val isSidePanelOpened: StateFlow<Boolean> = _isSidePanelOpened.asStateFlow()

    private val _isTabletLayout = MutableStateFlow(false)
    val isTabletLayout: StateFlow<Boolean> = _isTabletLayout.asStateFlow()

    private val _detectedUrls = Channel<DetectedUrls>(Channel.CONFLATED)
    val detectedUrls: Flow<DetectedUrls> = _detectedUrls.receiveAsFlow()

    /** The terminal session the screen shows, or null when another kind of tab is focused. */
    var focusedTerminalId: Int? = null
        private set
    private var keyboardShown = false

    fun onSessionFocused(sessionId: TypedSessionId?) {
        focusedTerminalId = (sessionId as? TypedSessionId.Terminal)?.sessionId
        updateIsTerminalSession(sessionId is TypedSessionId.Terminal)
    }

    fun updateIsTerminalSession(isTerminal: Boolean) {
        _tabKeyboardButtonAction.value = when {
            !isTerminal -> null
            keyboardShown -> KeyboardButtonAction.Hide
            else -> KeyboardButtonAction.Show
        }
    }

    fun onKeyboardVisibilityChanged(shown: Boolean) {
        keyboardShown = shown
        updateIsTerminalSession(_tabKeyboardButtonAction.value != null)
    }

    fun onTabletLayoutChanged(isTablet: Boolean) {
        _isTabletLayout.value = isTablet
    }

    fun onSidePanelButtonClick() {
        _isSidePanelOpened.value = !_isSidePanelOpened.value
    }

    fun onUrlsDetected(urls: List<String>, sessionId: Int?) {
        _detectedUrls.trySend(DetectedUrls(urls, sessionId))
    }

    fun onPasteHistoryRequest(command: String) {
        focusedSession()?.sendText(command)
    }

    /** Runs the command: it is typed into the terminal and followed by Enter. */
    fun onExecuteHistoryRequest(command: String) {
        focusedSession()?.sendText(command + "\r")
    }

    fun pasteHistoryCommand(command: String) = onPasteHistoryRequest(command)

    fun executeHistoryCommand(command: String) = onExecuteHistoryRequest(command)

    private fun focusedSession() = focusedTerminalId?.let { SessionRegistry.getHolder(it)?.terminalSession }
}
