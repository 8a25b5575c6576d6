/*
 * The SFTP tab's page, opened from the launcher's "+" → SFTP → a saved host on the local test
 * server: it lists the server's folder (sizes in bytes), opens a folder and its parent, and shows
 * the server's error text, not the last rows, when a listing fails; "Open in SFTP" opens a tab on
 * the path's folder; New folder refuses an empty name and makes the named one; two files picked in
 * the document picker upload and show, and so does a folder picked in the tree picker; a selected
 * file downloads into the folder picked in the tree picker with the same bytes; a copy in one SFTP
 * tab pastes into another tab's folder. The pickers are answered through the activity's shadow.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.sftp.presentation

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import app.terminal.sessions.SessionRegistry
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity
import com.valmenex.torsano.libtermius.wrappers.LocalSshServer
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.bindableSessionService
import com.valmenex.torsano.libtermius.wrappers.savedTestHost
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.TransferTaskStatus
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sftp.transfer.OnboardingFlagWriter

@RunWith(RobolectricTestRunner::class)
class SftpPageTest {

    @get:Rule
    val compose = createAndroidComposeRule<TerminalActivity>()

    private val sm = SessionManager.getInstance()
    /**
     * root is the server's SFTP folder on the local disk, so the tests create and check server
     * files directly. local is a new temporary folder for each test instance and holds what is
     * uploaded and downloaded.
     */
    private val root = LocalSshServer.sftpRoot.toFile()
    private val local = Files.createTempDirectory("sftp-page").toFile()

    @Before
    fun setUp() {
        // The onboarding flag is stored as shown before any SFTP tab is opened.
        OnboardingFlagWriter(TermiusStorage.getInstance().insensitiveKeyValueRepository).setOnboardingShown()
        // The SFTP tab binds the keep-alive service, which runs the transfers.
        bindableSessionService()
        // openSftpTab picks the saved host by its title, "test box".
        savedTestHost()
    }

    @After
    fun tearDown() {
        // Sessions are closed, every transfer task is dropped and the server folder is emptied, so
        // each test starts from an empty listing.
        sm.sftpSessionHelper.disconnectAllSftpSessions("")
        sm.sftpTaskManager.tasks.value.forEach { sm.sftpTaskManager.removeTask(it.id) }
        root.listFiles()?.forEach { it.deleteRecursively() }
    }

    /**
     * The host is matched only inside the dialog the SFTP choice opens.
     */
    private fun openSftpTab() {
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("SFTP").performClick()
        compose.onNode(hasText("test box") and hasAnyAncestor(isDialog())).performClick()
    }

    /** The page showing the folder. */
    private fun pane(path: String) = SemanticsMatcher.expectValue(SemanticsProperties.PaneTitle, path)

    /**
     * This waits up to 30 s for exactly count nodes with the text. A count of 0 waits until the
     * text has gone.
     */
    private fun waitForText(text: String, count: Int = 1) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().size == count }

    /**
     * The check requires a non-empty task list because all() on an empty list is true and would
     * pass before the download had started.
     */
    private fun waitForTransfers() = compose.waitUntil(30_000) {
        sm.sftpTaskManager.tasks.value.let { tasks -> tasks.isNotEmpty() && tasks.all { it.status == TransferTaskStatus.Completed } }
    }

    /** Answers the picker the page opened with the intent, after checking the picker's action. */
    private fun answerPicker(action: String, result: Intent) {
        val activity = shadowOf(compose.activity)
        // The request the page started is taken from the shadow, and its action shows which picker
        // was opened.
        val request = activity.nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        // The result is delivered to the activity as RESULT_OK, as if the user had chosen in the
        // picker.
        activity.receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    @Test
    fun listsTheServersFolderAndOpensAFolderAndItsParent() {
        File(root, "docs").mkdir()
        File(root, "docs/inner.txt").writeText("x")
        File(root, "a.txt").writeText("hello")
        openSftpTab()
        waitForText("a.txt")
        // "hello" is 5 bytes. Later, "x" shows with the singular "1 byte".
        compose.onNodeWithText("5 bytes").assertExists()

        // Folders are listed with a trailing slash.
        compose.onNodeWithText("docs/").performClick()
        waitForText("inner.txt")
        compose.onNodeWithText("1 byte").assertExists()
        compose.onNodeWithText("Parent folder").performClick()
        waitForText("a.txt")

        // The folder is deleted on the server after it was listed, so clicking its stale row makes
        // the listing fail. The error text must then replace the rows, which is why a.txt has to
        // disappear.
        File(root, "docs").deleteRecursively()
        compose.onNodeWithText("docs/").performClick()
        waitForText("No such file")
        waitForText("a.txt", count = 0)
    }

    @Test
    fun openInSftpOpensATabOnThePathsFolder() {
        File(root, "logs").mkdir()
        File(root, "logs/app.log").writeText("x")
        openSftpTab()
        waitForText("logs/")
        // The provider returns the same HomeScreenViewModel instance the activity's screens use.
        val model = ViewModelProvider(compose.activity)[HomeScreenViewModel::class.java]
        // single() requires that exactly one state holder exists, the tab just opened. The path
        // points at a file, and the new tab must show its folder /logs, matched by the pane title.
        model.onOpenPathInSftp(SessionRegistry.getStateHolderIds().single(), "/logs/app.log")

        compose.waitUntil(30_000) { compose.onAllNodes(pane("/logs")).fetchSemanticsNodes().isNotEmpty() }
        waitForText("app.log")
    }

    @Test
    fun newFolderRefusesAnEmptyNameAndMakesTheNamedOne() {
        File(root, "a.txt").writeText("hello")
        openSftpTab()
        waitForText("a.txt")
        compose.onNodeWithText("New folder").performClick()
        // With the name field still empty, Create must be disabled.
        compose.onNodeWithText("Create").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("made")
        compose.onNodeWithText("Create").performClick()

        waitForText("made/")
        assertTrue(File(root, "made").isDirectory)
    }

    @Test
    fun twoPickedFilesAndAPickedFolderUploadIntoTheFolderAndShow() {
        File(local, "one.txt").writeText("first")
        File(local, "two.bin").writeText("second")
        File(local, "pics").mkdir()
        File(local, "pics/p.txt").writeText("pic")
        File(root, "a.txt").writeText("hello")
        openSftpTab()
        waitForText("a.txt")
        compose.onNodeWithText("Upload files").performClick()
        // Two files picked together arrive in the intent's clipData: the first as the ClipData's
        // own item, the second added after it.
        val picked = ClipData.newRawUri("", Uri.fromFile(File(local, "one.txt")))
        picked.addItem(ClipData.Item(Uri.fromFile(File(local, "two.bin"))))
        answerPicker(Intent.ACTION_OPEN_DOCUMENT, Intent().apply { clipData = picked })

        waitForText("one.txt")
        waitForText("two.bin")
        assertEquals("first", File(root, "one.txt").readText())
        assertEquals("second", File(root, "two.bin").readText())

        compose.onNodeWithText("Upload folder").performClick()
        // The tree picker answers with the folder's uri in the intent's data.
        answerPicker(Intent.ACTION_OPEN_DOCUMENT_TREE, Intent().setData(Uri.fromFile(File(local, "pics"))))
        waitForText("pics/")
        assertEquals("pic", File(root, "pics/p.txt").readText())
    }

    @Test
    fun selectedFileDownloadsIntoThePickedFolderWithTheSameBytes() {
        // (it * 7).toByte() wraps past 127. For example, index 19 gives 133, which becomes -123,
        // so the content varies across all 3000 bytes.
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        File(root, "r.bin").writeBytes(bytes)
        openSftpTab()
        waitForText("r.bin")
        compose.onNodeWithText("r.bin").performClick()
        compose.onNodeWithText("Download").performClick()
        answerPicker(Intent.ACTION_OPEN_DOCUMENT_TREE, Intent().setData(Uri.fromFile(local)))

        // The download runs as a transfer task, so the local file is read only after every task
        // has completed.
        waitForTransfers()
        assertArrayEquals(bytes, File(local, "r.bin").readBytes())
    }

    @Test
    fun copyInOneSftpTabPastesIntoAnotherTabsFolder() {
        File(root, "src").mkdir()
        File(root, "src/f.txt").writeText("file")
        File(root, "dst").mkdir()
        openSftpTab()
        waitForText("src/")
        compose.onNodeWithText("src/").performClick()
        waitForText("f.txt")
        compose.onNodeWithText("f.txt").performClick()
        compose.onNodeWithText("Copy").performClick()

        // A second SFTP tab is opened while the first, which made the copy, stays open.
        openSftpTab()
        waitForText("dst/")
        compose.onNodeWithText("dst/").performClick()
        // Waiting for the /dst page and then matching Paste inside that page keeps the click off
        // the first tab's /src page.
        compose.waitUntil(30_000) { compose.onAllNodes(pane("/dst")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("Paste") and hasAnyAncestor(pane("/dst"))).performClick()

        // Two nodes are expected: f.txt in the first tab's /src and the pasted copy in the second
        // tab's /dst.
        waitForText("f.txt", count = 2)
        assertEquals("file", File(root, "dst/f.txt").readText())
    }
}
