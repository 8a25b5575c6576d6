/*
 * Detected links become popup rows through LinkClassifier (open, copy or open-in-SFTP by
 * scheme and host), the rows show their captions, and a tap or long press hands the row's item
 * back so its action runs; the classification rules the popup rests on.
 */
package terminal.urlpopup

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.server.auditor.ssh.client.ui.terminal.presentation.TerminalLinkAction
import link.Link
import link.LinkClassifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TerminalUrlPopupTest {

    /**
     * Hosts the popup composable for the node lookups and gestures below.
     */
    @get:Rule
    val compose = createComposeRule()

    /** The item a detected string gets for a session on host "box". */
    private fun itemFor(url: String): UrlItem = when (val link = LinkClassifier.classify(url)) {
        is Link.Open -> UrlItem(link, TerminalLinkAction.Open)
        is Link.CopyOnly -> UrlItem(link, TerminalLinkAction.Copy)
        is Link.File -> if (LinkClassifier.isSessionHost(link, listOf("box"))) {
            // A file link whose host matches the session host "box" can be opened over SFTP.
            UrlItem(link, TerminalLinkAction.OpenInSftp)
        } else {
            // A file on any other host can only be copied, with verified set to true.
            UrlItem(link, TerminalLinkAction.Copy, verified = true)
        }
    }

    @Test
    fun rowsShowTheirActionAndATapHandsTheItemBack() {
        // One string per branch of itemFor: https opens, ftp is copy-only, file on "box" opens in
        // SFTP, and file on "other" is copied.
        val items = listOf(
            "https://example.org/a", "ftp://example.org/b", "file://box/var/log/syslog", "file://other/etc/hosts",
        ).map(::itemFor)
        val clicked = mutableListOf<UrlItem>()
        val longPressed = mutableListOf<UrlItem>()
        var dismissed = false
        // Each callback only records what it received, so the test can check which item and action
        // came back.
        compose.setContent { TerminalUrlPopup(items, { clicked += it }, { longPressed += it }, { dismissed = true }) }

        compose.onNodeWithText("Links").assertExists()
        // A copy-only row's caption names its scheme, here "ftp".
        compose.onNodeWithText("ftp link, tap to copy").assertExists()
        compose.onNodeWithText("Open in SFTP").assertExists()
        compose.onNodeWithText("File on another machine, tap to copy").assertExists()

        // Rows are found by their URL text; the tap should hand back the SFTP item.
        compose.onNodeWithText("file://box/var/log/syslog").performClick()
        // A long press is reported through the second callback, not through the tap callback.
        compose.onNodeWithText("https://example.org/a").performTouchInput { longClick() }
        compose.waitForIdle()
        assertEquals(listOf(TerminalLinkAction.OpenInSftp), clicked.map { it.action })
        // The host is removed from the File link's path, leaving "/var/log/syslog".
        assertEquals("/var/log/syslog", (clicked.single().link as Link.File).path)
        assertEquals(TerminalLinkAction.Open, longPressed.single().action)
        // Neither the tap nor the long press calls the dismiss callback.
        assertFalse(dismissed)
    }

    @Test
    fun classificationRules() {
        assertEquals(Link.Open("www.example.org", ""), LinkClassifier.classify("www.example.org"))
        // The scheme comes back in lower case while the URL text keeps its case.
        assertEquals(Link.Open("SSH://h", "ssh"), LinkClassifier.classify("SSH://h"))
        // A known scheme opens even without "//" and with a space in the text.
        assertEquals(Link.Open("ssh:a b", "ssh"), LinkClassifier.classify("ssh:a b"))
        // A "file:" link without "//" has no host, so it is copy-only.
        assertEquals(Link.CopyOnly("file:notes", "file"), LinkClassifier.classify("file:notes"))
        assertEquals(Link.CopyOnly("no scheme here", ""), LinkClassifier.classify("no scheme here"))
        // The user part and the port are removed from the host, and the path becomes "/x".
        assertEquals(Link.File("file://u@my_host:22/x", "my_host", "/x"), LinkClassifier.classify("file://u@my_host:22/x"))

        val onHost = { host: String -> Link.File("file://$host/x", host, "/x") }
        // An empty host counts as the session's host even when no session hosts are given.
        assertTrue(LinkClassifier.isSessionHost(onHost(""), emptyList()))
        // "LocalHost" matches with no hosts listed, so localhost is matched whatever its case.
        assertTrue(LinkClassifier.isSessionHost(onHost("LocalHost"), emptyList()))
        // " H.. " matches "h" while a null entry sits in the list, so spaces, trailing dots and
        // case do not block a match.
        assertTrue(LinkClassifier.isSessionHost(onHost(" H.. "), listOf(null, "h")))
        // A host that appears nowhere in the list is not the session's host.
        assertFalse(LinkClassifier.isSessionHost(onHost("h"), listOf("other")))
    }
}
