/*
 * What the SSH tests share: a connection listener that trusts the local server's host key and
 * ignores the rest, a wait that runs the main looper's due steps while real time passes, and the
 * local server saved as the host "test box" with its user and a password.
 */
package com.valmenex.torsano.libtermius.wrappers

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

object TrustingListener : SshOptions.Listener {
    override fun onSuccess() {}
    override fun onFailed(message: String) {}
    override fun onFailedContainedDetails(details: String?, errorCode: Int, failureCode: Int) {}
    override fun onLogMessage(type: Int, level: Int, message: String) {}
    override fun onHostKey(host: String, port: Int, keyType: String, fingerprint: String) = true
}

fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        assertTrue("timed out: $what", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}

/** Saves the local server as the host "test box" that logs in with [password]; returns its id. */
fun savedTestHost(password: String = LocalSshServer.PASSWORD): Long {
    val db = AppDatabaseAccess.getInstance()
    val configId = db.sshConfigDBAdapter.add(SshRemoteConfigDBModel().apply { port = LocalSshServer.port })
    val identityId = db.identityDBAdapter.add(IdentityDBModel(LocalSshServer.USER, password, "tester", null, null, true, null))
    db.sshConfigIdentityDBAdapter.add(SshConfigIdentityDBModel(configId, identityId))
    return db.hostDBAdapter.add(HostDBModel("test box", LocalSshServer.HOST).apply { sshConfigId = configId })
}

/** The connection flow dialog's step asking to confirm a new host key, once it shows. */
fun AndroidComposeTestRule<*, out FragmentActivity>.awaitFingerprintStep(): View {
    var fingerprint: View? = null
    waitUntil(30_000) {
        val dialog = activity.supportFragmentManager.findFragmentByTag(NewConnectionFlowDialog.TAG)
        fingerprint = dialog?.view?.findViewById<View>(R.id.step_fingerprint)?.takeIf { it.visibility == View.VISIBLE }
        fingerprint != null
    }
    return fingerprint!!
}

/**
 * The keep-alive service, created and handed to Robolectric for the app's bindService, as a device
 * would bind it; a binding an earlier test left in the process-wide manager is dropped first.
 */
fun bindableSessionService(): ServiceController<SessionStorageService> {
    val app = ApplicationProvider.getApplicationContext<Application>()
    val controller = Robolectric.buildService(SessionStorageService::class.java).create()
    SessionManager.getInstance().clearSessionStorageServiceBinder()
    shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, SessionStorageService::class.java),
        controller.get().onBind(Intent(app, SessionStorageService::class.java))
    )
    return controller
}
