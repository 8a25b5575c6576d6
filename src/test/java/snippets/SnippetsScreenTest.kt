/*
 * The terminal snippets panel's Manage opens the snippets screen, which lists the
 * stored packages and snippets and opens a package to its snippets; a long-pressed snippet's menu
 * offers the actions VaultMenuUpdater allows, and a vault picked in the vault selector moves the
 * snippet's row there. Snippet rows show variable chips and highlighted search words.
 * Issue 17 and 20: the screen's menu opens the snippet editor (an empty script refused, a saved
 * snippet listed on the screen and in the panel) and the package editor; a tap edits a snippet;
 * the panel's New and edit buttons open the same editor; a snippet with variables runs in the
 * focused tab once the variables form has their values.
 */
package snippets

import android.graphics.Typeface
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import app.terminal.sessions.SessionRegistry
import app.terminal.sessions.TerminalConnectionHolder
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.interactors.snippets.SnippetScriptParser
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel
import com.valmenex.torsano.libtermius.wrappers.SelectedConnectionTab
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import terminal.TerminalSession
import terminal.TransportSessionTest
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.AppDatabaseAccess
import app.vaults.setFlag
import app.vaults.ui.VaultKeyIdProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.widget.textview.TextRoundedBgAnnotation
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import repository.VaultsRepository

/**
 * Drives the terminal activity's Compose snippets panel and the view-based SnippetsActivity under
 * Robolectric, against the app's database. Helpers measure and lay out a RecyclerView by hand so
 * its rows exist and can be read by title. Other helpers search a view tree for the vault selector
 * or for every view of a class, and fill and save the latest AlertDialog editor. await polls a
 * condition while idling the main looper, because database writes and list updates land
 * asynchronously. The tests cover editor validation and saving, moving a snippet into a package
 * and into a team vault, the long-press action menu, running a snippet with variables in the
 * selected tab, and the spans on highlighted and chip rows.
 */
@RunWith(RobolectricTestRunner::class)
class SnippetsScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<TerminalActivity>()

    private fun await(done: () -> Boolean) {
        // Polls up to 3000 times, 10 ms apart (about 30 seconds), idling the main looper between
        // tries; the final assert reports a timeout.
        repeat(3000) { if (done()) return; Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        assertTrue(done())
    }

    private fun RecyclerView.titles(): List<String> {
        // A RecyclerView that is not attached lays out no rows, so it is measured and laid out at
        // 720 by 2000 px first, and only rows that fit are returned.
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 2000)
        return children.map { it.findViewById<TextView>(R.id.title).text.toString() }.toList()
    }

    /**
     * A depth-first search that returns the first VaultSelectorView found, or null.
     */
    private fun View.selector(): VaultSelectorView? =
        this as? VaultSelectorView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.selector() }

    /**
     * Collects every view of the given type in the tree, the root included, in depth-first order.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> =
        if (type.isInstance(this)) listOf(type.cast(this)!!) else (this as? ViewGroup)?.children?.flatMap { it.all(type) }?.toList().orEmpty()

    /** The open editor's fields, after [texts] were typed into them in order and Save was pressed. */
    private fun saveEditor(vararg texts: String): List<EditText> {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val fields = dialog.window!!.decorView.all(EditText::class.java)
        // zip stops at the shorter list, so fields without a text keep their content; saveEditor()
        // with no texts just presses Save.
        fields.zip(texts).forEach { (field, text) -> field.setText(text) }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return fields
    }

    private fun openScreen(): Pair<SnippetsActivity, RecyclerView> {
        val screen = Robolectric.buildActivity(SnippetsActivity::class.java).setup().get()
        // The screen's content view is expected to be the RecyclerView itself.
        return screen to screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
    }

    @Test
    fun newSnippetFromTheMenuIsListedOnTheScreenAndInThePanel() {
        val (screen, list) = openScreen()
        shadowOf(screen).clickMenuItem(R.id.new_snippet)
        // A blank script is refused: the second field, the script, shows the error and the dialog
        // stays open.
        assertEquals("Enter a script", saveEditor("hello", " ")[1].error)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        saveEditor("hello", "echo hi")
        // The saved row reaches the list asynchronously, hence the await.
        await { list.titles() == listOf("hello") }
        compose.onNodeWithContentDescription("Snippets").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("hello").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun tappedSnippetIsEditedAndPutInANewPackage() {
        val db = AppDatabaseAccess.getInstance()
        // add returns the new local id, which is used to read the row back after the edit.
        val id = db.snippetDBAdapter.add(SnippetDBModel("uptime", "uptime -p"))
        val (screen, list) = openScreen()
        shadowOf(screen).clickMenuItem(R.id.new_package)
        saveEditor("Deploy")
        // The new package is listed before the loose snippet.
        await { list.titles() == listOf("Deploy", "uptime") }
        list.getChildAt(1).performClick()
        val editor = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals("uptime -p", editor.all(EditText::class.java)[1].text.toString())
        // Position 1 must be the new Deploy package, since after saving, the snippet's packageId
        // equals that package's id.
        editor.all(Spinner::class.java).single().setSelection(1)
        saveEditor("uptime", "uptime -s")
        // The snippet now sits inside the package, so only the package is left at the top level.
        await { list.titles() == listOf("Deploy") }
        val row = db.snippetDBAdapter.getItemByLocalId(id)
        assertEquals("uptime -s", row.expression)
        assertEquals(db.snippetPackageDBAdapter.getItemListWhichNotDeleted().single().idInDatabase, row.packageId)
        // The edit marks the stored row as changed.
        assertEquals(SyncableModel.STATUS_CHANGED, row.status)
    }

    @Test
    fun panelNewAndEditButtonsOpenTheSnippetEditor() {
        compose.onNodeWithContentDescription("Snippets").performClick()
        compose.onNodeWithText("New snippet").performClick()
        // The panel opens the same AlertDialog editor that the screen uses.
        compose.waitUntil(30_000) { ShadowDialog.getLatestDialog() is AlertDialog }
        saveEditor("when", "date")
        compose.onNodeWithContentDescription("Snippets").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription("Edit when").fetchSemanticsNodes().isNotEmpty() }
        // The dialog just saved is kept so the wait below can tell the edit dialog apart from it.
        val created = ShadowDialog.getLatestDialog()
        compose.onNodeWithContentDescription("Edit when").performClick()
        compose.waitUntil(30_000) { ShadowDialog.getLatestDialog() !== created && ShadowDialog.getLatestDialog() is AlertDialog }
        // Saving with no texts leaves the fields as loaded, so the script field shows the stored
        // script.
        assertEquals("date", saveEditor()[1].text.toString())
    }

    @Test
    fun snippetWithVariablesRunsInTheFocusedTabWithTheValuesAsked() {
        val transport = TransportSessionTest.LoopTransport()
        // A tab with id 941 whose session writes into a loop transport, so the bytes sent by
        // running the snippet can be read back.
        SessionRegistry.setHolder(941, TerminalConnectionHolder().apply {
            connection = ActiveConnection().apply { alias = "box" }
            addSession(TerminalSession(10, 40, 0, 0, transport, null))
        })
        val helper = SessionManager.getInstance().terminalSessionHelper
        // Lets the home screen see the new connection before the tab is selected.
        helper.notifyConnectionsChanged()
        compose.activityRule.scenario.onActivity {
            // The snippet runs in the selected tab, so tab 941 is selected first.
            ViewModelProvider(it)[HomeScreenViewModel::class.java].updateSelectedTab(SelectedConnectionTab.ConnectionTabSelected(941))
        }
        // The script structure is parsed from the expression, so the panel knows the snippet has a
        // variable.
        AppDatabaseAccess.getInstance().snippetDBAdapter.add(
            SnippetDBModel("greet", "echo hi {{ name }}").apply { scriptStructure = SnippetScriptParser.structure(expression) })

        compose.onNodeWithContentDescription("Snippets").performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription("Run greet").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Run greet").performClick()
        // The first Run with the variable still empty is refused with a prompt for a value.
        compose.onNodeWithText("Run").performClick()
        compose.onNodeWithText("Enter a value").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("Bob")
        compose.onNodeWithText("Run").performClick()
        // The typed value replaces the placeholder, and a carriage return ends the line.
        compose.waitUntil(30_000) { transport.sent.toString() == "echo hi Bob\r" }
        // Removes the tab's session so it does not stay registered after the test.
        helper.removeTerminalSession(941, true)
    }

    @Test
    fun panelOpensTheScreenWhoseMenuMovesASnippetToAVault() {
        val storage = TermiusStorage.getInstance()
        // User, pro mode, the shared-entity edit permission and the multiple-vaults flag are the
        // account state that the vault actions below are checked against.
        storage.setUserId(42)
        storage.setProMode(true)
        storage.insensitiveKeyValueRepository.edit().putBoolean("has_edit_shared_entities_permission", true).apply()
        setFlag("AUTHORIZED_FEATURE_MULTIPLE_VAULTS")
        // VaultKeyIdProvider keeps the repository of the run's first app: the vaults go there too.
        val providerVaults = VaultKeyIdProvider::class.java.getDeclaredField("keyManager").apply { isAccessible = true }.get(null)
        // distinct() saves the vaults only once when both references are the same repository.
        listOf(VaultsRepository.getInstance(), providerVaults as VaultsRepository).distinct().forEach {
            runBlocking {
                // Vault 3 is the team vault and 0 the personal one; the move below expects the
                // snippet to end up in VaultKeyId(3).
                it.saveVaults(listOf(
                    VaultsRepository.Vault(3, VaultsRepository.KIND_TEAM, "Owner"),
                    VaultsRepository.Vault(0, VaultsRepository.KIND_PERSONAL, "Owner")))
            }
        }
        val db = AppDatabaseAccess.getInstance()
        // A personal package holding one snippet, plus a loose snippet, make a top level of Deploy
        // then uptime.
        val packageId = db.snippetPackageDBAdapter.add(SnippetPackageDBModel("Deploy", false, VaultKeyId.personal()))
        db.snippetDBAdapter.add(SnippetDBModel("restart", "systemctl restart app").apply { this.packageId = packageId })
        val snippetId = db.snippetDBAdapter.add(SnippetDBModel("uptime", "uptime -p"))

        compose.onNodeWithContentDescription("Snippets").performClick()
        compose.onNodeWithText("Manage").performClick()
        // Manage starts SnippetsActivity through an intent. Started intents are taken in order
        // until that one, and the screen is built from it.
        val opened = generateSequence { shadowOf(compose.activity).nextStartedActivity }
            .first { it.component?.className == SnippetsActivity::class.java.name }
        val screen = Robolectric.buildActivity(SnippetsActivity::class.java, opened).setup().get()
        val list = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        await { list.titles() == listOf("Deploy", "uptime") }
        // Tapping the package row opens it to its single snippet; pressing back returns to the top
        // level.
        list.getChildAt(0).findViewById<View>(R.id.clickable_layout).performClick()
        await { list.titles() == listOf("restart") }
        screen.onBackPressedDispatcher.onBackPressed()
        await { list.titles() == listOf("Deploy", "uptime") }

        list.getChildAt(1).performLongClick()
        // A long press starts an action mode whose title is the number of selected rows.
        val menu = screen.actionMode!!.menu
        await { screen.actionMode!!.title == "1" }
        val actions = listOf(R.id.edit, R.id.duplicate, R.id.move_to_vault, R.id.copy_to_vault, R.id.delete)
        // Only visible items are compared, in menu order.
        assertEquals(actions, (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId })

        menu.performIdentifierAction(R.id.move_to_vault, 0)
        val selector = ShadowDialog.getLatestDialog().window!!.decorView.selector()!!
        // The vault rows: the snippet's own (personal) vault cannot be picked, the team vault can.
        assertEquals(2, selector.titles().size)
        assertFalse(selector.getChildAt(1).findViewById<View>(R.id.title).isEnabled)
        // Row 0 is the team vault; picking it moves the snippet there and ends the action mode.
        selector.getChildAt(0).performClick()
        await { db.snippetDBAdapter.getItemByLocalId(snippetId).vaultKeyId == VaultKeyId(3) }
        assertNull(screen.actionMode)
    }

    @Test
    fun snippetRowsHighlightWordsAndShowVariableChips() {
        // The script structure as JSON: a text part followed by a variable named host.
        val chip = """[{"type":"TEXT","content":"ssh "},{"type":"VARIABLE","content":"host"}]"""
        val items = listOf(SnippetItem(1, "Deploy app", "make deploy"), SnippetItem(2, "ssh {{host}}", "ssh {{host}}", scriptStructure = chip))
        // An empty listener, since clicks are not exercised here.
        val adapter = SnippetListItem(items.map(SnippetListItem::Item), object : HostGroupInteractListener {})
        adapter.highlightWords = arrayOf("deploy")
        val list = RecyclerView(compose.activity).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }
        // Called only to measure and lay out the list, so that view holders exist.
        list.titles()

        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        val title = first.findViewById<TextView>(R.id.title).text as Spanned
        // "Deploy", the first six characters of the title, is bold although the search word is
        // lower case, so matching ignores case.
        assertEquals(Typeface.BOLD, title.getSpans(0, 6, StyleSpan::class.java).single().style)
        assertEquals("make deploy", first.findViewById<TextView>(R.id.footer_text).text.toString())
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        val script = second.findViewById<TextView>(R.id.title).text as Spanned
        // The variable is shown as a chip: its name padded with two non-breaking spaces on each
        // side, after the plain "ssh " text.
        assertEquals("ssh \u00A0\u00A0host\u00A0\u00A0", script.toString())
        // The chip span starts at index 4, right after "ssh ".
        assertEquals(4, script.getSpanStart(script.getSpans(0, script.length, TextRoundedBgAnnotation::class.java).single()))
        // The second row shows its script in the title and hides the footer.
        assertEquals(View.GONE, second.findViewById<View>(R.id.footer_text).visibility)
    }
}
