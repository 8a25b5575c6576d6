/*
 * What a tap on a detected link does: open it, open its path in SFTP, or copy it.
 */
package com.server.auditor.ssh.client.ui.terminal.presentation

enum class TerminalLinkAction { Open, OpenInSftp, Copy }
