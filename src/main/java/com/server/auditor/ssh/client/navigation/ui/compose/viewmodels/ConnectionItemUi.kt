/*
 * One open session as the tab bar and the connections screen show it: its typed id, title and
 * subtitle, host icon and the colours of its card and status dot.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.viewmodels

import androidx.compose.ui.graphics.Color
import app.hosts.HostIcon
import com.server.auditor.ssh.client.ssh.terminal.TypedSessionId

data class ConnectionItemUi(
    val sessionId: TypedSessionId,
    val title: String,
    val icon: HostIcon,
    val accentColor: Color,
    val backgroundColor: Color,
    val textColor: Color,
    val successColor: Color,
    val errorColor: Color,
    val warningColor: Color,
    val subtitle: String = "",
)
