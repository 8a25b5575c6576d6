/*
 * SFTP over the app's SSH client. A connection without a shell opens SFTP; the library's
 * handle reaches the client through SftpOptions and lists the server's folder. SftpOptions maps
 * SFTP status codes 0..21 to their texts and anything else to the unknown-error text.
 */
package com.valmenex.torsano.libtermius.wrappers

import client.ClientStateListener
import com.valmenex.torsano.libtermius.wrappers.options.SftpOptions
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SftpOptionsTest {

    @Test
    fun sftpHandleReachesTheClientAndListsTheRemoteFolder() {
        Files.createDirectories(LocalSshServer.sftpRoot.resolve("docs"))
        val key = LocalSshServer.authorizedKeyPair()
        val pem = "-----BEGIN PRIVATE KEY-----\n" +
            java.util.Base64.getMimeEncoder().encodeToString(key.private.encoded) + "\n-----END PRIVATE KEY-----\n"
        val options = SshOptions(61, LocalSshServer.HOST, LocalSshServer.port, LocalSshServer.USER).apply {
            setPrivateKey(pem, null)
            setListener(TrustingListener)
        }
        val client = LibTorsanoSshClient(options)
        val connected = CountDownLatch(1)
        client.setOnClientStateChangedListener(object : ClientStateListener {
            override fun onConnected() = connected.countDown()
            override fun onDisconnected() {}
            override fun onFailed(errorId: Int, errorCode: Int, errorMessage: String) {}
        })

        client.connect()
        assertTrue(connected.await(15, TimeUnit.SECONDS))
        client.openSftp()

        assertEquals(listOf("docs"), client.sftp!!.listDirectory("/"))
        client.dispose()
    }

    @Test
    fun errorCodesMapToTheirTexts() {
        assertEquals("No such file", SftpOptions.getErrorByCode(2))
        assertEquals("Too many symbolic links", SftpOptions.getErrorByCode(21))
        assertEquals("Unknown error", SftpOptions.getErrorByCode(22))
        assertEquals("Unknown error", SftpOptions.getErrorByCode(-1))
    }
}
