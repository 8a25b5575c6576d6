/*
 * Exporting a key writes its public key to the document, replacing a longer old
 * content whole, and a document that cannot be opened is reported as an error.
 */
package app.keys.export

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.logging.ErrorLogger
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Runs SshKeyExporter on Dispatchers.IO against the application's content resolver, blocking until
 * one of its callbacks fires. export turns that callback into a string the tests compare. The
 * first test starts from a file longer than the key, so the check shows nothing of the old content
 * remains after the new text. The second uses a content URI that no provider serves.
 */
@RunWith(RobolectricTestRunner::class)
class SshKeyExportTest {
    private val resolver = ApplicationProvider.getApplicationContext<android.content.Context>().contentResolver

    private fun export(uri: Uri): String {
        val key = SshKeyDBModel().apply { publicKey = "ssh-ed25519 AAAA user@host" }
        // The callbacks fire off the test thread. The latch makes the test wait for them and also
        // makes outcome visible once await returns. If neither callback fires within 10 seconds,
        // the assertion fails.
        val done = CountDownLatch(1)
        var outcome = ""
        SshKeyExporter(Dispatchers.IO, resolver, ErrorLogger).exportKey(key, uri, object : SshKeyExporter.ExportCallback {
            override fun onSuccess() { outcome = "success"; done.countDown() }
            override fun onError() { outcome = "error"; done.countDown() }
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return outcome
    }

    @Test
    fun exportReplacesTheDocumentWithThePublicKey() {
        // Writes 200 bytes of old content, longer than the 26-character key, so a write that did
        // not truncate would leave trailing x's.
        val file = File.createTempFile("key", ".pub").apply { writeText("x".repeat(200)) }
        assertEquals("success", export(Uri.fromFile(file)))
        assertEquals("ssh-ed25519 AAAA user@host", file.readText())
    }

    @Test
    fun anUnopenableDocumentIsAnError() {
        // No provider is registered for this authority, so opening the document fails and onError
        // is reported.
        assertEquals("error", export(Uri.parse("content://nobody.example/key.pub")))
    }
}
