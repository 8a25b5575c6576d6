/*
 * The keep-alive service and the notifications of a terminal connected to the local
 * SSH server. The service is bound the way SessionManager binds it, puts up the ongoing
 * notification, closes a session from the notification's close action (a port-forwarding rule from
 * its own), stops itself after the last client goes with no session left, and drops every session
 * when destroyed. The terminal's own notification (host type from the metadata), a desktop
 * notification and a program status report from the remote shell reach TerminalNotifier,
 * DesktopNotifier and NotificationPromptManager.
 */
package com.valmenex.torsano.libtermius.wrappers

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.notification.NotificationPromptManager
import app.terminal.sessions.ProgramStatusStore
import app.terminal.sessions.SessionRegistry
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.hostinfo.HostIconUtil
import com.server.auditor.ssh.client.models.ActiveConnection
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import sessionlisteners.OnSessionCreatedListener
import terminal.TerminalSession
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SessionServiceTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val controller = bindableSessionService()
    private val service = controller.get()
    private val manager = SessionManager.getInstance()

    private fun connect(id: Int): TerminalSession {
        var created: TerminalSession? = null
        val options = SshOptions(id, LocalSshServer.HOST, LocalSshServer.port, LocalSshServer.USER).apply {
            setPassword(LocalSshServer.PASSWORD)
            setListener(TrustingListener)
        }
        manager.terminalSessionHelper.connectTerminalSession(
            ActiveConnection().apply { host = LocalSshServer.HOST; alias = "local" }, options, 80, 24,
            object : OnSessionCreatedListener {
                override fun onSessionCreated(sessionId: Int, session: TerminalSession) { created = session }
                override fun onSessionDisconnected(session: TerminalSession) {}
                override fun onSessionConnectFailed(failureCode: Int) {}
            })
        waitFor("connected") { created != null }
        // The host's OS comes with the metadata once the exec queue has run.
        waitFor("metadata") { manager.getActiveConnection(id)?.osModelType == HostIconUtil.OsModelType.linux }
        created!!.sendText("echo up-\$((6*7))\n")
        waitFor("echo on screen") { created!!.terminalEmulator.screenText.contains("up-42") }
        return created!!
    }

    @Test
    fun boundServiceKeepsClosesAndStops() {
        connect(71)
        waitFor("bound") { manager.mSessionStorageService === service }
        val ongoing = shadowOf(service).lastForegroundNotification
        assertTrue(ongoing.extras.getCharSequence("android.text").toString().endsWith("terminals") ||
            ongoing.extras.getCharSequence("android.text").toString() == "1 terminal")

        service.onStartCommand(
            Intent(SessionStorageService.ACTION_CLOSE_CHOSEN_CONNECTION)
                .putExtra(SessionStorageService.EXTRA_CONNECTION_ID_CLOSE, 71L), 0, 1
        )
        waitFor("closed by the action") { SessionRegistry.getHolder(71) == null }
        assertTrue(!manager.isSessionsExisted)

        service.onUnbind(Intent())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun portForwardingRuleIsCountedAndClosedByItsNotificationAction() {
        val port = ServerSocket(0).use { it.localPort }
        val options = SshOptions(74, LocalSshServer.HOST, LocalSshServer.port, LocalSshServer.USER).apply {
            setPassword(LocalSshServer.PASSWORD)
            setListener(TrustingListener)
        }
        val rule = RuleDBModel(null, "Local Rule", "127.0.0.1", port, LocalSshServer.HOST, LocalSshServer.port, "web")
        var result: String? = "pending"
        manager.portForwardingSessionHelper.connectPortForwardingSession(options, rule, "local") { result = it }
        waitFor("started") { result == null }
        waitFor("bound") { manager.mSessionStorageService === service }
        val ongoing = shadowOf(service).lastForegroundNotification
        assertEquals("1 port forwarding rule", ongoing.extras.getCharSequence("android.text").toString())

        val close = ongoing.actions.single()
        assertEquals("Close web", close.title.toString())
        service.onStartCommand(shadowOf(close.actionIntent).savedIntent, 0, 1)
        assertNull(SessionRegistry.getPortForwardingSession(74))
        waitFor("port freed") { runCatching { ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")).close() }.isSuccess }
    }

    @Test
    fun destroyDisconnectsEverySession() {
        connect(72)
        controller.destroy()
        waitFor("all closed") { SessionRegistry.getHolder(72) == null }
        assertNull(manager.mSessionStorageService)
    }

    @Test
    fun terminalDesktopAndStatusNotifications() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val session = connect(73)
        val notificationManager = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor("terminal notification") { notificationManager.getNotification("ssh73".hashCode()) != null }

        session.sendText("printf '\\033]777;notify;build;done\\007'\n")
        waitFor("desktop notification") { notificationManager.getNotification("desktop_notification73".hashCode()) != null }
        assertEquals(
            "build · local",
            notificationManager.getNotification("desktop_notification73".hashCode()).extras.getCharSequence("android.title").toString()
        )

        // With notifications turned off, the status report queues the permission prompt. The prompt
        // manager is one object for the whole run: back to a fresh process's state first.
        NotificationPromptManager::class.java.getDeclaredField("lastPromptCheckMillis")
            .apply { isAccessible = true }.setLong(null, 0L)
        NotificationPromptManager.setPromptShown(false)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        notificationManager.setNotificationsEnabled(false)
        session.sendText("printf '\\033]9;4;4;0;job;make;Build;failed\\007'\n")
        waitFor("program status") { ProgramStatusStore.statesFlow.value[73]?.isNotEmpty() == true }
        waitFor("permission prompt queued") { NotificationPromptManager.pendingRequestFlow.value == 73 }
        waitFor("status notification") { notificationManager.getNotification("ssh73".hashCode())?.channelId == "program_status_channel" }
        manager.terminalSessionHelper.disconnectTerminalSession(73)
        waitFor("closed") { SessionRegistry.getHolder(73) == null }
        NotificationPromptManager.clearPendingRequest()
    }
}
