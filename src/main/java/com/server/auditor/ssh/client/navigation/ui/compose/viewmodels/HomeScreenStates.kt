/*
 * The states of the home screen's dialogs and popups: the rename dialog, the new terminal and SFTP
 * connection dialogs (the hosts to pick from), the serial parameters, the vault selector, and the
 * snippets and command history popups.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.viewmodels

import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId
import vaults.VaultSelectorItem

data class RenameConnectionDialogState(val sessionId: TypedSessionId, val currentName: String)

/** A host that a new connection can be opened to. */
data class HostEntry(val hostId: Long, val title: String, val address: String)

data class StartNewConnectionState(
    val isVisible: Boolean = false,
    val hosts: List<HostEntry> = emptyList(),
    val recent: List<HostEntry> = emptyList(),
)

data class SerialConnectParametersDialogState(val baudRate: Int = 9600)

data class VaultsSelectorState(
    val items: List<VaultSelectorItem> = listOf(VaultSelectorItem.All),
    val selected: VaultSelectorItem = VaultSelectorItem.All,
)

/** A snippet the popup lists: its title and the script it types. */
data class SnippetEntry(val title: String, val script: String)

data class SnippetsFlowState(val isVisible: Boolean = false, val snippets: List<SnippetEntry> = emptyList())

data class HistoryCommandsFlowState(val isVisible: Boolean = false, val commands: List<String> = emptyList())
