/*
 * The terminal snippets panel lists the packages and snippets stored in the database (a
 * package's snippets once it is opened) and its run button hands the snippet's script on.
 */
package com.server.auditor.ssh.client.ssh.terminal.extrapanel

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.ssh.terminal.extrapanel.domain.TerminalSnippetsPanelViewModel
import com.server.auditor.ssh.client.ssh.terminal.extrapanel.presentation.TerminalSnippetsPanel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The panel is composed on its own through createComposeRule, with no app activity, and a fresh
 * view model reads the same singleton database the test fills.
 */
@RunWith(RobolectricTestRunner::class)
class TerminalSnippetsPanelTest {

    @get:Rule
    val compose = createComposeRule()

    private fun awaitText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun panelListsStoredSnippetsAndRunsOne() {
        val db = AppDatabaseAccess.getInstance()
        // add returns the package's id, which places "restart" inside the Deploy package; "uptime"
        // has no package, so it is listed at the top level.
        val packageId = db.snippetPackageDBAdapter.add(SnippetPackageDBModel("Deploy", false, VaultKeyId.personal()))
        db.snippetDBAdapter.add(SnippetDBModel("restart", "systemctl restart app").apply { this.packageId = packageId })
        db.snippetDBAdapter.add(SnippetDBModel("uptime", "uptime -p"))

        val vm = TerminalSnippetsPanelViewModel()
        var ran: String? = null
        // onExecute keeps what it is handed, and the other callbacks do nothing, so only the run
        // path is checked.
        compose.setContent { TerminalSnippetsPanel(vm, onDismiss = {}, onExecute = { ran = it }, onPaste = {}, onSnippetWithVariables = {}) }
        awaitText("uptime")
        // "restart" stays hidden until the Deploy package is opened.
        compose.onNodeWithText("restart").assertDoesNotExist()
        compose.onNodeWithText("▸ Deploy").performClick()
        awaitText("restart")

        // The button found by content description runs "uptime", and ran must hold its script
        // "uptime -p", not its name.
        compose.onNodeWithContentDescription("Run uptime").performClick()
        compose.waitUntil(30_000) { ran != null }
        assertEquals("uptime -p", ran)
    }
}
