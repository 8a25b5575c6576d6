/*
 * A terminal opened the way the connection flow opens it (SessionManager's terminal helper →
 * TerminalSessionCreator → SSH shell → the lifecycle callback) against the local SSH server: the
 * session is registered, typed text comes back on its screen, the connection goes into the
 * history, and a disconnect or a failed login takes it out again.
 */
package com.valmenex.torsano.libtermius.wrappers

import app.di.AppDatabaseAccess
import app.terminal.sessions.SessionRegistry
import com.server.auditor.ssh.client.fragments.history.ConnectionStatus
import com.server.auditor.ssh.client.models.ActiveConnection
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sessionlisteners.OnSessionCreatedListener
import terminal.TerminalSession

@RunWith(RobolectricTestRunner::class)
class SessionLifecycleTest {

    /**
     * Records the callbacks from both listener interfaces so the tests can poll them.
     */
    private class Events : OnSessionCreatedListener, SshOptions.Listener {
        var created: TerminalSession? = null
        var disconnected = false
        var failedCode: Int? = null
        var failedDetails: String? = null
        override fun onSessionCreated(sessionId: Int, session: TerminalSession) { created = session }
        override fun onSessionDisconnected(session: TerminalSession) { disconnected = true }
        override fun onSessionConnectFailed(failureCode: Int) { failedCode = failureCode }
        override fun onSuccess() {}
        override fun onFailed(message: String) {}
        override fun onFailedContainedDetails(details: String?, errorCode: Int, failureCode: Int) { failedDetails = details }
        override fun onLogMessage(type: Int, level: Int, message: String) {}
        /**
         * Accepting every host key lets login go on without a prompt, because the server's key is
         * generated anew on each start.
         */
        override fun onHostKey(host: String, port: Int, keyType: String, fingerprint: String) = true
    }

    /**
     * The id is the key under which SessionRegistry and SessionManager hold the session, so each
     * test uses its own id and none of their entries meet.
     */
    private fun open(id: Int, password: String, events: Events): TerminalSession {
        val options = SshOptions(id, LocalSshServer.HOST, LocalSshServer.port, LocalSshServer.USER).apply {
            setPassword(password)
            setListener(events)
        }
        val connection = ActiveConnection().apply { host = LocalSshServer.HOST; alias = "local" }
        return SessionManager.getInstance().terminalSessionHelper
            .connectTerminalSession(connection, options, 80, 24, events)
    }

    /**
     * Reads the label of every row in last_connection; a connection's alias is what the test looks
     * for there. The cursor is closed when reading ends.
     */
    private fun historyHosts(): List<String> =
        AppDatabaseAccess.getInstance().databaseHelper.readableDatabase
            .rawQuery("SELECT label FROM last_connection", null).use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
            }

    @Test
    fun connectTypeAndDisconnect() {
        val events = Events()
        val session = open(61, LocalSshServer.PASSWORD, events)
        val manager = SessionManager.getInstance()
        // The holder is registered as soon as the call returns, before the login has finished.
        assertEquals(session, SessionRegistry.getHolder(61)?.terminalSession)

        waitFor("session created") { events.created != null }
        assertEquals(ConnectionStatus.success, manager.getActiveConnection(61)!!.connectionStatus)
        waitFor("history record") { historyHosts().contains("local") }

        // The escaped dollar reaches the shell as $((6*7)); "typed-42" can then only come from the
        // shell's output, since the echoed input shows the expression unevaluated.
        session.sendText("echo typed-\$((6*7))\n")
        waitFor("echo on screen") { session.terminalEmulator.screenText.contains("typed-42") }

        manager.terminalSessionHelper.disconnectTerminalSession(61)
        waitFor("disconnected") { events.disconnected }
        // The listener hears of the disconnect first; the session is removed right after.
        waitFor("removed") { manager.getActiveConnection(61) == null }
        assertNull(SessionRegistry.getHolder(61))
    }

    @Test
    fun failedLoginIsRecordedAndRemoved() {
        val events = Events()
        // Here the registry and the active connection are already empty once the failure code
        // arrives, unlike the disconnect case, which has to wait for the removal.
        open(62, "wrong", events)
        waitFor("failure") { events.failedCode != null }
        // The failure details must carry some text, and onSessionCreated is never called.
        assertTrue(events.failedDetails!!.isNotEmpty())
        assertNull(SessionManager.getInstance().getActiveConnection(62))
        assertNull(SessionRegistry.getHolder(62))
        assertEquals(null, events.created)
    }
}
