/*
 * Events the terminal posts on the app's event bus.
 */
package com.server.auditor.ssh.client.ssh.terminal

object TerminalEvents {
    /** The visible screen text, posted at most once a second while output arrives. */
    data class ScreenTextChanged(val text: String)
}
