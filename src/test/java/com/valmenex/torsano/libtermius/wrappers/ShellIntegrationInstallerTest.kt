/*
 * Shell integration on a new SSH shell, as the app turns it on (ShellTransportCreator with
 * shell integration enabled) against the local server's bash. The CLI probe starts the install;
 * the script's body and end marker are hidden (empty), so the marker never comes, the wait ends in
 * the logged failure, and the install settles: the terminal is reported connected and typed input
 * reaches the shell again.
 */
package com.valmenex.torsano.libtermius.wrappers

import android.os.Looper
import com.valmenex.torsano.libtermius.PtyOptions
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions
import listeners.TransportListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class ShellIntegrationInstallerTest {

    /**
     * Runs the main looper's posted steps while real time passes, until the condition holds; the
     * looper's clock moves on only when [advance] is set, so a slow host's exec replies still come
     * before the installer's deadlines.
     */
    private fun runUntil(what: String, advance: Boolean = true, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (advance) 50 else 0))
            Thread.sleep(50)
        }
    }

    @Test
    fun installWithHiddenMarkerTimesOutAndSettles() {
        val logs = CopyOnWriteArrayList<String>()
        val options = SshOptions(51, LocalSshServer.HOST, LocalSshServer.port, LocalSshServer.USER).apply {
            setPassword(LocalSshServer.PASSWORD)
            setListener(object : SshOptions.Listener {
                override fun onSuccess() {}
                override fun onFailed(message: String) {}
                override fun onFailedContainedDetails(details: String?, errorCode: Int, failureCode: Int) {}
                override fun onLogMessage(type: Int, level: Int, message: String) {
                    logs.add(message)
                }
                override fun onHostKey(host: String, port: Int, keyType: String, fingerprint: String) = true
            })
        }
        val transport = ShellTransportCreator(options).apply {
            setPtyOptions(PtyOptions("xterm-256color", 80, 24, 0, 0))
            setShellIntegrationEnabled(true)
        }.create()
        val screen = ByteArrayOutputStream()
        val connected = CountDownLatch(1)
        transport.setOutputStream(screen)
        transport.setOnTransportStateChangedListener(object : TransportListener {
            override fun onConnectedInBackground() {}
            override fun onConnected() = connected.countDown()
            override fun onDisconnected() {}
            override fun onFail(action: Int, reason: Int, message: String) {}
            override fun onPause() {}
            override fun onResume() {}
            override fun onMetadataUpdated() {}
        })

        transport.connect()
        runUntil("install started", advance = false) { logs.contains("Installing shell integration") }
        runUntil("settled") { connected.count == 0L }

        assertEquals("bash", transport.shellType)
        assertTrue(logs.toString(), logs.contains("Installing shell integration"))
        assertTrue(logs.toString(), logs.contains("Shell integration could not be installed"))

        transport.writeUserInput("echo after-\$((1+1))\n".toByteArray())
        runUntil("typed input answered") { synchronized(screen) { screen.toString() }.contains("after-2") }
        transport.disconnect()
    }
}
