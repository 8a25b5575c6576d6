/*
 * SFTP transfers and folders against the local SSH server's SFTP, through the schedulers the
 * SFTP screens call and the runner routes SftpWorkScheduler picks. Files picked as content URIs and
 * a local folder go up, remote entries come down into a local folder document, a copy goes from one
 * session to another, an existing target stops a task until a retry with a resolution, and a new
 * remote folder appears in the listing. The tests run in name order: the service route first,
 * the worker fallback (which stays on for the process) last.
 */
package sftp.transfer

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.valmenex.torsano.libtermius.wrappers.LocalSshServer
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.TrustingListener
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions
import com.valmenex.torsano.libtermius.wrappers.sftp.FileSystemSession
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.ConflictResolve
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.SftpFileTransferServiceRunner
import com.valmenex.torsano.libtermius.wrappers.sftp.modern.TransferTaskStatus
import filesystem.FileSystemEntry
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import storage.StorageDocument

/**
 * Runs real SFTP transfers between a temp folder and the local SSH server's folder, over two
 * sessions, SOURCE and DEST, that are opened once and reused by every test. Each scheduler under
 * test puts tasks into the session manager's task manager. awaitTasks then polls that list, idling
 * the main looper so main-thread work runs, until nothing is pending or in progress, and requires
 * that no task failed. Results are checked by reading files directly on either side. Method order
 * is fixed by name so that the test clearing the service starter, after which transfers go through
 * WorkManager, runs last.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class SftpTransfersTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val sm = SessionManager.getInstance()
    private val scheduler = SftpWorkScheduler(sm)
    /**
     * This is the server's SFTP root as a local folder, so tests seed remote files and check
     * uploads with plain file access.
     */
    private val root = LocalSshServer.sftpRoot.toFile()
    /**
     * JUnit creates a new instance for each test, so each test gets a new empty temp folder as its
     * local side.
     */
    private val local = Files.createTempDirectory("sftp-local").toFile()

    @Before
    fun setUp() {
        // Tasks left by an earlier test would keep awaitTasks waiting or make single() and last()
        // pick the wrong task, so the list is emptied first.
        sm.sftpTaskManager.tasks.value.forEach { sm.sftpTaskManager.removeTask(it.id) }
        // Routes transfers to the service runner; z_ sets this to null to force the worker path.
        sm.setSftpTransferServiceStarter { SftpFileTransferServiceRunner.start(context) }
        // What the startup provider does on a device, in the app's own process
        ShadowApplication.setProcessName(context.packageName)
        // WorkManager may be initialized only once per process, and this guard skips
        // initialization for every later test.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context, Configuration.Builder().setDefaultProcessName(context.packageName).build())
        }
        // Connects only the sessions not yet open, so the first test pays for both connections and
        // later tests reuse them.
        for (id in listOf(SOURCE, DEST)) if (sm.sftpSessionHelper.getSession(id) == null) connect(id)
    }

    // The server's folder is shared with the other SFTP tests
    @After
    fun tearDown() {
        // The server root is shared, so the remote side is emptied after each test.
        root.listFiles()?.forEach { it.deleteRecursively() }
    }

    @Test
    fun a_uploadOfTwoPickedFilesRunsInTheBoundService() {
        // Registers PickedFiles under the authority "picked", so the content URIs below resolve to
        // files in the local folder.
        Robolectric.setupContentProvider(PickedFiles::class.java, "picked")
        File(root, "up").mkdir()
        File(local, "one.txt").writeText("first")
        File(local, "two.bin").writeText("second")
        // This must be set before enqueueing, because the provider reads the static field when the
        // upload opens each URI.
        PickedFiles.folder = local

        UriUploadScheduler(scheduler, sm).enqueueUploads(
            SOURCE, listOf(Uri.parse("content://picked/one.txt"), Uri.parse("content://picked/two.bin")), "/up", context,
        )

        awaitTasks()
        assertEquals("first", File(root, "up/one.txt").readText())
        assertEquals("second", File(root, "up/two.bin").readText())
        // A null worker id shows the upload ran in the bound service, not through WorkManager.
        assertNull(sm.sftpWorkerId)
    }

    @Test
    fun b_folderUploadKeepsTheTree() {
        File(local, "pics/sub").mkdirs()
        File(local, "pics/a.txt").writeText("a")
        File(local, "pics/sub/b.txt").writeText("b")

        // The local folder is wrapped as a storage document from a file URI, and its subfolder
        // must be recreated on the server.
        val folder = StorageDocument.fromUri(context, Uri.fromFile(File(local, "pics")))!!
        // The target is "/", so the uploaded tree lands under /pics.
        FolderUploadScheduler(scheduler, sm).enqueueFolderUpload(SOURCE, folder, "/", context)

        awaitTasks()
        assertEquals("a", File(root, "pics/a.txt").readText())
        assertEquals("b", File(root, "pics/sub/b.txt").readText())
    }

    @Test
    fun c_downloadWritesFilesAndFoldersIntoTheDocument() {
        File(root, "dl/logs").mkdirs()
        File(root, "dl/r.txt").writeText("remote")
        File(root, "dl/logs/x.log").writeText("log")

        // The second entry is marked as a folder, so its remote contents are expected under the
        // local logs folder.
        DocumentDownloadScheduler(scheduler, sm).enqueueDownloads(
            SOURCE, StorageDocument.fromUri(context, Uri.fromFile(local))!!, "/dl",
            listOf(FileSystemEntry("r.txt", "", 6, false, 0), FileSystemEntry("logs", "", 0, true, 0)), context,
        )

        awaitTasks()
        assertEquals("remote", File(local, "r.txt").readText())
        assertEquals("log", File(local, "logs/x.log").readText())
    }

    @Test
    fun d_existingTargetStopsTheTaskUntilRetriedWithAResolution() {
        File(root, "c").mkdir()
        File(root, "c/n.txt").writeText("old")
        File(local, "n.txt").writeText("new")
        val uploads = UriUploadScheduler(scheduler, sm)
        val retrier = TransferTaskRetrier(scheduler, sm)

        // A single upload works from a plain file URI as well as from the provider.
        uploads.enqueueUploads(SOURCE, listOf(Uri.fromFile(File(local, "n.txt"))), "/c", context)
        awaitTasks()
        // single() relies on setUp having emptied the task list.
        val stopped = sm.sftpTaskManager.tasks.value.single()
        // The conflict status names the existing remote path, and the old content stays until a
        // resolution is chosen.
        assertEquals(TransferTaskStatus.Conflict("/c/n.txt"), stopped.status)
        assertEquals("old", File(root, "c/n.txt").readText())

        // KeepBoth writes next to the existing file with " (1)" before the extension, so n.txt
        // becomes "n (1).txt".
        retrier.retryWithConflictResolve(stopped, ConflictResolve.KeepBoth, context)
        awaitTasks()
        assertEquals("new", File(root, "c/n (1).txt").readText())

        uploads.enqueueUploads(SOURCE, listOf(Uri.fromFile(File(local, "n.txt"))), "/c", context)
        awaitTasks()
        // last() is the task just enqueued, which has stopped on the same conflict because n.txt
        // still exists.
        retrier.retryWithConflictResolve(sm.sftpTaskManager.tasks.value.last(), ConflictResolve.Replace, context)
        awaitTasks()
        assertEquals("new", File(root, "c/n.txt").readText())
        // The retried task is no longer found under its old id, and every remaining task must be
        // completed.
        assertNull(sm.sftpTaskManager.getTaskById(stopped.id))
        assertTrue(sm.sftpTaskManager.tasks.value.all { it.status == TransferTaskStatus.Completed })
    }

    @Test
    fun e_newRemoteFolderShowsInTheListing() {
        val session = sm.sftpSessionHelper.getSession(SOURCE)!!
        SftpDirectoryCreator().createDirectory(session, "/", "made")

        // The listing fills in asynchronously, so the loop polls the session's entries for up to
        // ten seconds.
        val deadline = System.currentTimeMillis() + 10_000
        while (session.entries.value.none { it.fileName == "made" && it.isDirectory }) {
            assertTrue(System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
        assertTrue(File(root, "made").isDirectory)
    }

    @Test
    fun z_crossSessionCopyFallsBackToTheWorkerWithoutTheService() {
        File(root, "src/dir").mkdirs()
        File(root, "src/f.txt").writeText("file")
        File(root, "src/dir/g.txt").writeText("nested")
        File(root, "dst").mkdir()
        // Without a service starter, the manager must fall back to the worker. That mode stays for
        // the rest of the process, which is why this test's name sorts last.
        sm.setSftpTransferServiceStarter(null)

        // The copy takes two steps: items are queued from the source session, then the drainer
        // sends them into a folder of the other session.
        QueuedFolderEnqueuer(sm).enqueueCopyItems(
            SOURCE, "/src", listOf(FileSystemEntry("f.txt", "", 4, false, 0), FileSystemEntry("dir", "", 0, true, 0)),
        )
        CopyQueueDrainer(scheduler, sm).drainCopyQueue(DEST, "/dst", context)

        awaitTasks()
        assertEquals("file", File(root, "dst/f.txt").readText())
        assertEquals("nested", File(root, "dst/dir/g.txt").readText())
        assertEquals(SessionManager.SftpTransferExecutionMode.Worker, sm.sftpTransferExecutionMode)
        assertNotNull(sm.sftpWorkerId)
        // Draining leaves the copy queue empty.
        assertTrue(sm.sftpSessionHelper.copyTasksQueue.isEmpty())
    }

    private fun awaitTasks() {
        val deadline = System.currentTimeMillis() + 15_000
        while (sm.sftpTaskManager.tasks.value.any { it.status == TransferTaskStatus.Pending || it.status is TransferTaskStatus.InProgress }) {
            assertTrue("transfers still running", System.currentTimeMillis() < deadline)
            // Idles the main looper so callbacks posted to the main thread run between polls.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // A conflict counts as finished, so d_ can inspect stopped tasks, but any failed task
        // fails the test.
        assertTrue(sm.sftpTaskManager.tasks.value.none { it.status is TransferTaskStatus.Failed })
    }

    private fun connect(id: Int) {
        // Password login to the local server, with TrustingListener as the options' listener.
        val options = SshOptions(id, LocalSshServer.HOST, LocalSshServer.port, LocalSshServer.USER).apply {
            password = LocalSshServer.PASSWORD
            setListener(TrustingListener)
        }
        // The connect callback fires asynchronously. The latch blocks for at most 15 seconds until
        // it does, and the session must be non-null.
        val done = CountDownLatch(1)
        var session: FileSystemSession? = null
        sm.sftpSessionHelper.connectSftpSession(options, null, "") { s, _ -> session = s; done.countDown() }
        assertTrue(done.await(15, TimeUnit.SECONDS))
        assertNotNull(session)
    }

    /** A picker's provider: content://picked/NAME serves NAME from the test's local folder. */
    class PickedFiles : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns one row with the requested columns in order: the file's size for "_size", its
         * name for "_display_name", and null for any other column.
         */
        override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            File(folder, uri.lastPathSegment!!).let { file ->
                val columns = projection ?: arrayOf("_display_name", "_size")
                MatrixCursor(columns).apply {
                    addRow(columns.map { if (it == "_size") file.length() else if (it == "_display_name") file.name else null })
                }
            }

        /**
         * Opens a read-only descriptor of the named file in folder.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(folder, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)

        override fun getType(uri: Uri) = "application/octet-stream"
        /**
         * The provider only serves reads, so insert, delete and update change nothing.
         */
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

        companion object {
            /**
             * This is static because Robolectric creates the provider instance itself, and each
             * test that uses the provider sets it first.
             */
            lateinit var folder: File
        }
    }

    private companion object {
        /**
         * These fixed session ids are what setUp looks up before connecting again, and what
         * closeSessions disconnects after the class.
         */
        const val SOURCE = 801
        const val DEST = 802

        // The two sessions serve every test of this class; closed after it, so the tests of other
        // classes (which share the session registry) don't see them.
        @JvmStatic
        @AfterClass
        fun closeSessions() = listOf(SOURCE, DEST).forEach { SessionManager.getInstance().disconnectSftpSession(it, true) }
    }
}
