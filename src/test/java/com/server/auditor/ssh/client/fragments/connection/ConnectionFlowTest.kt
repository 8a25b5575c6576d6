/*
 * The connection flow dialog opened on the terminal screen against the local SSH server: the
 * password prompt, the unknown host's fingerprint confirmation, the identity picker and the snippet
 * variable error each show their step and move the flow on, and the connected session ends up
 * registered in SessionManager.
 */
package com.server.auditor.ssh.client.fragments.connection

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.AppDatabaseAccess
import app.terminal.sessions.SessionRegistry
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.hostinfo.HostIconUtil
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity
import com.valmenex.torsano.libtermius.wrappers.LocalSshServer
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Each test gets its own TerminalActivity, built with setup() when the test instance is created.
 * That activity hosts the dialogs the test opens and is torn down again in closeActivity.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectionFlowTest {

    /**
     * The controller is kept so teardown can drive the same activity through its remaining
     * lifecycle.
     */
    private val controller = Robolectric.buildActivity(TerminalActivity::class.java).setup()
    private val activity = controller.get()

    @After
    fun closeActivity() {
        // Teardown goes through pause, stop and destroy in lifecycle order. The idle afterwards
        // runs the work this posts to the main looper.
        controller.pause().stop().destroy()
        idle()
    }

    /**
     * Without executePendingTransactions the show would only be queued, and requireView would
     * throw because the dialog has no view yet.
     */
    private fun open(dialog: NewConnectionFlowDialog): View {
        dialog.show(activity.supportFragmentManager, NewConnectionFlowDialog.TAG)
        activity.supportFragmentManager.executePendingTransactions()
        // Taken before the looper runs: a known host connects and closes the dialog at once.
        return dialog.requireView().also { idle() }
    }

    /**
     * This advances the main looper's clock by only 20 ms and runs what falls due in that time,
     * not everything ever queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun View.step(id: Int): View = findViewById(id)

    /**
     * The typed line contains the literal text flow-$((6*7)). Only the remote shell's arithmetic
     * turns it into 6*7 = 42, so finding "flow-42" on screen proves a live shell ran the command,
     * not just a local echo of the input.
     */
    private fun connectedAndRegistered(dialog: NewConnectionFlowDialog) {
        waitFor("dialog closed") { !dialog.isAdded }
        val id = dialog.presenter.sessionId
        val session = SessionRegistry.getHolder(id)!!.terminalSession!!
        assertTrue(session.isConnected)
        session.sendText("echo flow-\$((6*7))\n")
        waitFor("echo on screen") { session.terminalEmulator.screenText.contains("flow-42") }
        // The host's OS comes with the metadata once the exec queue has run.
        waitFor("metadata") {
            SessionManager.getInstance().getActiveConnection(id)?.osModelType == HostIconUtil.OsModelType.linux
        }
        // The session is disconnected and the test waits until its connection is gone, so a later
        // connection in the same test starts without it.
        SessionManager.getInstance().terminalSessionHelper.disconnectTerminalSession(id)
        waitFor("closed") { SessionManager.getInstance().getActiveConnection(id) == null }
    }

    @Test
    fun passwordPromptThenFingerprintThenConnected() {
        val dialog = NewConnectionFlowDialog.newInstance(LocalSshServer.HOST, LocalSshServer.port, LocalSshServer.USER)
        val root = open(dialog)
        val password = root.step(R.id.step_password)
        // Steps appear while the connection runs in the background, so the test polls for
        // visibility instead of asserting at once.
        waitFor("password step") { password.visibility == View.VISIBLE }
        assertEquals("Password for tester@127.0.0.1", password.findViewById<TextView>(R.id.interactive_prompt_text).text.toString())
        password.findViewById<EditText>(R.id.interactive_input_field).setText(LocalSshServer.PASSWORD)
        password.findViewById<Button>(R.id.continue_button).performClick()

        val fingerprint = root.step(R.id.step_fingerprint)
        waitFor("fingerprint step") { fingerprint.visibility == View.VISIBLE }
        assertTrue(fingerprint.findViewById<TextView>(R.id.host_fingerprint_text).text.contains("SHA256:"))
        fingerprint.findViewById<Button>(R.id.continue_button).performClick()
        connectedAndRegistered(dialog)

        // The confirmed key is known now: the next connection asks nothing.
        val again = NewConnectionFlowDialog.newInstance(LocalSshServer.HOST, LocalSshServer.port, LocalSshServer.USER, LocalSshServer.PASSWORD)
        // This dialog is built with the password. Because open reads the view before idling, the
        // call still works when the dialog connects and closes right away.
        open(again)
        connectedAndRegistered(again)
    }

    @Test
    fun identityPickConnectsWithItsCredentials() {
        // The only saved identity holds the server's real user and password, while the dialog is
        // opened for the user "nobody". The test expects the flow to offer this identity and to
        // connect with its credentials once it is picked.
        AppDatabaseAccess.getInstance().identityDBAdapter.add(IdentityDBModel().apply {
            title = "tester identity"; username = LocalSshServer.USER; password = LocalSshServer.PASSWORD; isVisible = true
        })
        val dialog = NewConnectionFlowDialog.newInstance(LocalSshServer.HOST, LocalSshServer.port, "nobody")
        val root = open(dialog)
        val list = root.step(R.id.step_identity).findViewById<RecyclerView>(R.id.identity_list)
        // The test waits until the list is shown and holds exactly the one saved identity.
        waitFor("identity step") { list.isShown && list.adapter?.itemCount == 1 }
        // RecyclerView creates item views only during layout. Measuring with unspecified specs and
        // laying the list out at 800x400 px makes getChildAt(0) return the identity's row.
        list.measure(0, 0); list.layout(0, 0, 800, 400)
        list.getChildAt(0).performClick()
        val fingerprint = root.step(R.id.step_fingerprint)
        waitFor("fingerprint step") { fingerprint.visibility == View.VISIBLE }
        fingerprint.findViewById<Button>(R.id.continue_button).performClick()
        connectedAndRegistered(dialog)
    }

    @Test
    fun missingSnippetVariableStopsTheFlowUntilRetried() {
        // The startup script uses the variable dir, and the flow is given no value for it.
        val dialog = NewConnectionFlowDialog.newInstance(
            LocalSshServer.HOST, LocalSshServer.port, LocalSshServer.USER, LocalSshServer.PASSWORD,
            startupScript = "cd {{ dir }}"
        )
        val step = open(dialog).step(R.id.step_variable_error)
        waitFor("variable error step") { step.visibility == View.VISIBLE }
        assertEquals("The snippet variable dir has no value", step.findViewById<TextView>(R.id.title_text).text.toString())
        // A retry with the value still missing must leave the error step visible. The presenter's
        // sessionId must stay 0.
        step.findViewById<Button>(R.id.retry_button).performClick()
        idle()
        assertEquals(View.VISIBLE, step.visibility)
        assertEquals(0, dialog.presenter.sessionId)
    }
}
