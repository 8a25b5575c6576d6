/*
 * A terminal's SSH shell built the way the app builds it (ShellTransportCreator →
 * ShellSessionTransport → LibTorsanoSshClient → the native library's stand-in) against the local
 * SSH server: typed input reaches the remote shell and its answer comes back, the exec queue's host
 * name probe fills the host-name registry, and a closed connection, a wrong password and a host key
 * the user does not confirm are reported to the terminal's transport listener.
 */
package com.valmenex.torsano.libtermius.wrappers

import app.terminal.sessions.HostNameRegistry
import com.valmenex.torsano.libtermius.PtyOptions
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions
import listeners.TransportListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SshShellTest {

    private class Events : TransportListener {
        val connected = CountDownLatch(1)
        val disconnected = CountDownLatch(1)
        val failed = CountDownLatch(1)
        override fun onConnectedInBackground() {}
        override fun onConnected() = connected.countDown()
        override fun onDisconnected() = disconnected.countDown()
        override fun onFail(action: Int, reason: Int, message: String) = failed.countDown()
        override fun onPause() {}
        override fun onResume() {}
        override fun onMetadataUpdated() {}
    }

    private fun options(sessionId: Int, password: String, hostKeys: MutableList<String>, trust: Boolean = true) =
        SshOptions(sessionId, LocalSshServer.HOST, LocalSshServer.port, LocalSshServer.USER).apply {
            setPassword(password)
            setListener(object : SshOptions.Listener {
                override fun onSuccess() {}
                override fun onFailed(message: String) {}
                override fun onFailedContainedDetails(details: String?, errorCode: Int, failureCode: Int) {}
                override fun onLogMessage(type: Int, level: Int, message: String) {}
                override fun onHostKey(host: String, port: Int, keyType: String, fingerprint: String): Boolean {
                    hostKeys.add(fingerprint)
                    return trust
                }
            })
        }

    private fun shell(options: SshOptions) = ShellTransportCreator(options).apply {
        setPtyOptions(PtyOptions("xterm-256color", 80, 24, 0, 0))
        setCanGetOsType(true)
    }.create()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    @Test
    fun typedCommandRunsInTheRemoteShellAndTheHostNameProbeAnswers() {
        val hostKeys = mutableListOf<String>()
        val transport = shell(options(41, LocalSshServer.PASSWORD, hostKeys))
        val screen = ByteArrayOutputStream()
        val events = Events()
        transport.setOutputStream(screen)
        transport.setOnTransportStateChangedListener(events)

        transport.connect()
        assertTrue(events.connected.await(10, TimeUnit.SECONDS))
        assertTrue(hostKeys.single().startsWith("SHA256:"))

        transport.writeUserInput("echo hello-\$((40+2))\n".toByteArray())
        waitFor("echo output") { synchronized(screen) { screen.toString() }.contains("hello-42") }

        val localHostName = ProcessBuilder("uname", "-n").start().inputStream.bufferedReader().readLine().trim()
        waitFor("host name") { HostNameRegistry.getHostName(41) != null }
        assertEquals(localHostName, HostNameRegistry.getHostName(41))

        transport.disconnect()
        assertTrue(events.disconnected.await(10, TimeUnit.SECONDS))
        assertTrue(!transport.isConnected)
    }

    @Test
    fun wrongPasswordFailsAndIsLogged() {
        val transport = shell(options(42, "wrong", mutableListOf()))
        val events = Events()
        transport.setOnTransportStateChangedListener(events)
        transport.setOutputStream(ByteArrayOutputStream())

        transport.connect()
        assertTrue(events.failed.await(15, TimeUnit.SECONDS))
        assertEquals(1L, events.connected.count)
        assertEquals(2, transport.logger.lastEntry!!.level)
    }

    @Test
    fun unconfirmedHostKeyFailsBeforeLogin() {
        val hostKeys = mutableListOf<String>()
        val transport = shell(options(43, LocalSshServer.PASSWORD, hostKeys, trust = false))
        val events = Events()
        transport.setOnTransportStateChangedListener(events)
        transport.setOutputStream(ByteArrayOutputStream())

        transport.connect()
        assertTrue(events.failed.await(15, TimeUnit.SECONDS))
        assertEquals(1, hostKeys.size)
        assertTrue(transport.logger.logs.none { it.message.startsWith("Authenticated") })
    }
}
