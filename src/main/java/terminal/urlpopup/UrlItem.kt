/*
 * One row of the detected-links popup: the classified link, the action a tap runs, and whether
 * the link's host could be checked (a file link on another machine than the session's known one).
 */
package terminal.urlpopup

import com.server.auditor.ssh.client.ui.terminal.presentation.TerminalLinkAction
import link.Link

data class UrlItem(
    val link: Link,
    val action: TerminalLinkAction,
    val verified: Boolean = false,
)
