/*
 * One key of the terminal's extra-keys panel: its behaviour, the label shown and the value it
 * stands for.
 */
package com.server.auditor.ssh.client.ui.terminal.data

import com.server.auditor.ssh.client.ssh.terminal.KeyType

data class TerminalKeyboardShortcut(
    val keyType: KeyType,
    val displayText: String,
    val keyValue: String,
)
