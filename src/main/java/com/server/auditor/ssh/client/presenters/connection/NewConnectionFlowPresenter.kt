/*
 * Drives the connection flow of one new terminal connection. start checks the startup snippet's
 * variables, then asks for credentials (an identity from the vault, or a password) unless the
 * request carries them or its saved host has a key, and connects through SessionManager's
 * terminal helper. While connecting it answers the SSH side: a host key not yet in known_hosts is
 * shown for confirmation and kept once confirmed, log lines become the status text, and success or
 * failure ends the flow. The step views report the user's choices through the on* methods; view
 * updates go to the main thread.
 */
package com.server.auditor.ssh.client.presenters.connection

import android.os.Handler
import android.os.Looper
import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter
import com.server.auditor.ssh.client.fragments.connection.NewConnectionFlowDialog.ConnectionFlowStep
import com.server.auditor.ssh.client.interactors.snippets.SnippetScriptParser
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.models.properties.SshProperties
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HostsSource
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import com.valmenex.torsano.libtermius.wrappers.options.SshOptions
import identity.IdentityItem
import sessionlisteners.OnSessionCreatedListener
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * Runs one connection attempt as a small state machine. attach starts it, and start either shows a
 * blocking step or calls connect. The view's on* callbacks feed choices back in:
 * onBiometricSuccess and onInteractiveInputSubmitted call connect, and
 * onSnippetVariableErrorRetryClicked reruns start. Connecting registers this presenter as the
 * SshOptions listener, so the SSH callbacks come back here. onHostKey blocks its caller on
 * hostKeyAnswer until the fingerprint step is confirmed or the dialog is dismissed. The fields
 * password, pendingIdentity, hostKeyAnswer and view hold the flow's state between these calls.
 */
class NewConnectionFlowPresenter(
    private val request: ConnectionRequest,
    private val sessionListener: OnSessionCreatedListener,
    private val identities: IdentitySource = IdentitySource()
) : SshOptions.Listener {

    /** What to connect to; password or key may be missing, then the flow asks. */
    data class ConnectionRequest(
        val host: String,
        val port: Int,
        val user: String,
        val password: String? = null,
        val alias: String? = null,
        val startupScript: String? = null,
        val variables: Map<String, String> = emptyMap(),
        val hostId: Long? = null
    )

    /**
     * The view only ever receives these calls through onMain, so the view itself touches no
     * threads.
     */
    interface View {
        fun showStep(step: ConnectionFlowStep)
        fun showStatus(text: String)
        fun close(connected: Boolean)
    }

    /**
     * Posting through a main-looper Handler lets SSH callbacks arriving on any thread update the
     * view safely on the main thread.
     */
    private val main = Handler(Looper.getMainLooper())
    private var view: View? = null
    /**
     * Starts as the request's password and is replaced by typed input; connect reads it only when
     * no identity is chosen.
     */
    private var password: String? = request.password
    /**
     * Keeps the identity chosen before the biometric step so that onBiometricSuccess can connect
     * with it.
     */
    private var pendingIdentity: IdentityItem? = null
    /**
     * Looked up once, on the first read in start, and reused by every later connect.
     */
    private val savedKey by lazy { HostsSource().savedHost(request.hostId)?.sshKey }
    /**
     * Replaced for each unknown host key; completed true by continue and false by dismiss.
     */
    private var hostKeyAnswer: CompletableFuture<Boolean>? = null
    /**
     * Holds the id of the latest connect attempt and stays 0 until connect first runs.
     */
    var sessionId: Int = 0
        private set

    /**
     * Attaching immediately runs start, so a view must be attached before the flow shows anything.
     */
    fun attach(view: View) {
        this.view = view
        start()
    }

    /**
     * The view is read when the post runs, so anything posted after onDismissed is dropped.
     */
    private fun onMain(action: View.() -> Unit) {
        main.post { view?.action() }
    }

    private fun start() {
        // Finds the first script variable whose value is absent or empty; for example, a variable
        // mapped to "" counts as missing.
        val missing = SnippetScriptParser.variables(SnippetScriptParser.structure(request.startupScript))
            .firstOrNull { request.variables[it].isNullOrEmpty() }
        when {
            missing != null -> onMain {
                val script = request.startupScript!!
                showStep(ConnectionFlowStep.VariableErrorStep(missing, script, script, null))
            }
            // A password from the request or a saved host key means nothing needs to be asked, and
            // connect(null) uses them.
            password != null || savedKey != null -> connect(null)
            else -> {
                // With no visible identities in the vault, the password prompt is shown instead of
                // the key step.
                val items = identities.list()
                onMain {
                    showStep(
                        if (items.isNotEmpty()) ConnectionFlowStep.HostSshKeyStep(title(), false, false, items)
                        else ConnectionFlowStep.PasswordStep(prompt())
                    )
                }
            }
        }
    }

    /**
     * A blank alias falls back to the host, so an alias of " " shows the host address.
     */
    private fun title() = request.alias?.takeIf { it.isNotBlank() } ?: request.host

    private fun prompt() =
        TermiusApplication.getAppContext().getString(R.string.connection_flow_password_prompt, request.user, request.host)

    private fun connect(identity: IdentityItem?) {
        // Each call takes a new session id, so retries never reuse one; a non-empty identity
        // username overrides request.user.
        val options = SshOptions(SessionManager.nextSessionId(), request.host, request.port,
            identity?.let { identities.username(it) } ?: request.user)
        options.setListener(this)
        // The identity path sets credentials only from the vault and ignores password and
        // savedKey.
        if (identity != null) {
            identities.applyCredentials(identity, options)
        } else {
            options.password = password
            savedKey?.let { options.setPrivateKey(it.privateKey, it.passphrase) }
        }
        val connection = ActiveConnection().apply {
            host = request.host
            hostId = request.hostId
            alias = request.alias
            sshProperties = SshProperties().apply { user = options.username; port = request.port }
        }
        // Recorded before connecting, so the caller can already match callbacks to this session.
        sessionId = options.sessionId
        onMain { showStatus(TermiusApplication.getAppContext().getString(R.string.connection_flow_connecting, title())) }
        // The terminal opens at 80 columns by 24 rows.
        SessionManager.getInstance().terminalSessionHelper
            .connectTerminalSession(connection, options, 80, 24, sessionListener)
    }

    /**
     * A biometric-protected identity waits for the biometric step; any other identity connects
     * right away.
     */
    fun onIdentitySelected(item: IdentityItem, withIdentity: Boolean) {
        if (item.biometricKey != null) {
            pendingIdentity = item
            onMain { showStep(ConnectionFlowStep.Biometric) }
        } else {
            connect(item)
        }
    }

    fun onBiometricSuccess() = connect(pendingIdentity)

    fun onBiometricError() = onMain { close(false) }

    fun onSnippetVariableErrorRetryClicked() = start()

    /**
     * The typed password replaces the stored one, and connect also reapplies a saved host key if
     * there is one.
     */
    fun onInteractiveInputSubmitted(text: String) {
        password = text
        connect(null)
    }

    fun onInteractiveInputCancelClicked() = onMain { close(false) }

    /**
     * Unblocks the waiting onHostKey with acceptance; it does nothing if no prompt is pending.
     */
    fun onFingerprintContinueClicked() {
        hostKeyAnswer?.complete(true)
    }

    /** The dialog went away: a host key still waiting for an answer is refused. */
    fun onDismissed() {
        // Answering false lets a blocked onHostKey return now instead of waiting out its timeout.
        hostKeyAnswer?.complete(false)
        view = null
    }

    /**
     * A matching name and key entry in known_hosts returns true without asking. Otherwise the
     * caller blocks for up to five minutes; a timeout or interruption counts as refusal, and an
     * accepted key is stored so the next connection skips the prompt.
     */
    override fun onHostKey(host: String, port: Int, keyType: String, fingerprint: String): Boolean {
        val knownHosts = AppDatabaseAccess.getInstance().knownHostsDBAdapter
        val name = KnownHostsDBAdapter.hostName(host, port)
        val entry = KnownHostsDBAdapter.keyEntry(keyType, fingerprint)
        if (knownHosts.getItemListWhichNotDeleted().any { it.hostname == name && it.publicKey == entry }) return true
        val answer = CompletableFuture<Boolean>().also { hostKeyAnswer = it }
        onMain { showStep(ConnectionFlowStep.FingerprintStep(name, fingerprint, keyType)) }
        val accepted = try {
            answer.get(5, TimeUnit.MINUTES)
        } catch (e: Exception) {
            false
        }
        if (accepted) {
            knownHosts.addHostKey(host, port, keyType, fingerprint)
        }
        return accepted
    }

    override fun onSuccess() = onMain { close(true) }

    /**
     * A failure only replaces the status text; the dialog stays open.
     */
    override fun onFailed(message: String) = onMain { showStatus(message) }

    override fun onFailedContainedDetails(details: String?, errorCode: Int, failureCode: Int) =
        onMain { showStatus(details ?: "") }

    /**
     * Each log line overwrites the previous status text.
     */
    override fun onLogMessage(type: Int, level: Int, message: String) = onMain { showStatus(message) }

    /** The vault's identities offered as keys, and the credentials behind a chosen one. */
    open class IdentitySource {
        /**
         * The getter fetches the database instance again on every access.
         */
        private val db get() = AppDatabaseAccess.getInstance()

        /**
         * Hidden identities are skipped. The title falls back to the username, then to empty, and
         * an identity without a key gets an empty key type.
         */
        open fun list(): List<IdentityItem> = db.identityDBAdapter.getItemListWhichNotDeleted()
            .filter { it.isVisible }
            .map { identity ->
                val key = identity.sshKeyId?.let { db.sshKeyDBAdapter.getItemByLocalId(it) }
                IdentityItem(identity.idInDatabase, identity.title ?: identity.username ?: "",
                    key?.keyType ?: "", false, identity.biometricKeyId)
            }

        /**
         * An empty username becomes null, so connect falls back to request.user.
         */
        open fun username(item: IdentityItem): String? =
            db.identityDBAdapter.getItemByLocalId(item.id)?.username?.takeIf { it.isNotEmpty() }

        open fun applyCredentials(item: IdentityItem, options: SshOptions) {
            // An unknown id leaves the options untouched; otherwise the identity's password is set
            // even when it is null.
            val identity = db.identityDBAdapter.getItemByLocalId(item.id) ?: return
            options.password = identity.password
            identity.sshKeyId?.let { db.sshKeyDBAdapter.getItemByLocalId(it) }?.let {
                options.setPrivateKey(it.privateKey, it.passphrase)
            }
        }
    }
}
