/*
 * F4: the terminal snippets panel lists the packages and snippets stored in the database (a
 * package's snippets once it is opened) and running a snippet hands it to the screen.
 */
package com.server.auditor.ssh.client.ssh.terminal.extrapanel

import actions.ActionEvent
import android.os.Looper
import androidx.lifecycle.viewModelScope
import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.ssh.terminal.extrapanel.domain.TerminalSnippetsPanelViewModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import panel.ResultHelper.Row

@RunWith(RobolectricTestRunner::class)
class TerminalSnippetsPanelTest {

    private fun titles(vm: TerminalSnippetsPanelViewModel, count: Int): List<String> {
        val deadline = System.currentTimeMillis() + 10_000
        while (vm.snippetsPanelContent.value.rows.size != count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return vm.snippetsPanelContent.value.rows.map {
            when (it) {
                is Row.Package -> "[${it.item.label}]"
                is Row.Snippet -> it.item.title
            }
        }
    }

    @Test
    fun panelListsStoredSnippetsAndRunsOne() {
        val db = AppDatabaseAccess.getInstance()
        val packageId = db.snippetPackageDBAdapter.add(SnippetPackageDBModel("Deploy", false, VaultKeyId.personal()))
        db.snippetDBAdapter.add(SnippetDBModel("restart", "systemctl restart app").apply { this.packageId = packageId })
        val uptimeId = db.snippetDBAdapter.add(SnippetDBModel("uptime", "uptime"))

        val vm = TerminalSnippetsPanelViewModel()
        vm.viewModelScope.launch { vm.snippetsPanelContent.collect {} }
        assertEquals(listOf("[Deploy]", "uptime"), titles(vm, 2))
        vm.onPackageClick(packageId)
        assertEquals(listOf("[Deploy]", "restart", "uptime"), titles(vm, 3))

        vm.onExecuteSnippetClick(uptimeId)
        shadowOf(Looper.getMainLooper()).idle()
        val event = runBlocking { vm.screenActionFlow.first() }
        assertEquals("uptime", (event as ActionEvent.ExecuteSnippet).snippet.script)
    }
}
