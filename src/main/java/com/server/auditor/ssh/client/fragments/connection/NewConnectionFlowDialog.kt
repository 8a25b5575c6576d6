/*
 * The dialog a new terminal connection goes through: it shows one step at a time (pick an
 * identity, biometric prompt, interactive password prompt, host fingerprint confirmation, snippet
 * variable error) together with the connection's status line, and closes when the connection is
 * open or the user gives up. Each step has its FlowView; the dialog sets them all up (onDismissed,
 * their setup hook) before the presenter shows the first step. A saved host is named in the
 * header with its OS icon (HostIconPresenter). The activity that shows it hears of the new session
 * when it implements OnSessionCreatedListener.
 */
package com.server.auditor.ssh.client.fragments.connection

import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.di.AppDatabaseAccess
import app.sync.HostPreloader
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.hostinfo.HostIconUtil
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter
import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter.ConnectionRequest
import debugpanel.ConnectionFlowBinding
import debugpanel.FingerprintStepBinding
import debugpanel.PasswordStepBinding
import debugpanel.VariableErrorStepBinding
import hostinfo.presenter.HostIconPresenter
import identity.IdentityItem
import sessionlisteners.OnSessionCreatedListener
import terminal.TerminalSession

class NewConnectionFlowDialog : DialogFragment(), NewConnectionFlowPresenter.View, HostIconPresenter.Callback {

    sealed class ConnectionFlowStep {
        data class HostSshKeyStep(
            val hostTitle: String,
            val isSaveToHostChecked: Boolean,
            val canSaveToHost: Boolean,
            val identities: List<IdentityItem>
        ) : ConnectionFlowStep()

        data object Biometric : ConnectionFlowStep()

        data class VariableErrorStep(
            val variableName: String,
            val command: String,
            val script: String,
            val highlightedScript: CharSequence?
        ) : ConnectionFlowStep()

        data class PasswordStep(val prompt: String) : ConnectionFlowStep()

        data class FingerprintStep(val hostName: String, val fingerprint: String, val keySize: String) :
            ConnectionFlowStep()
    }

    lateinit var presenter: NewConnectionFlowPresenter
        private set
    private val steps = mutableMapOf<Class<out ConnectionFlowStep>, Pair<View, FlowView>>()
    private var current: FlowView? = null
    private lateinit var statusText: TextView
    private lateinit var hostHeader: TextView
    private lateinit var hostIconPresenter: HostIconPresenter

    /** Passes the session on to the activity, when it listens for it. */
    private val sessionListener = object : OnSessionCreatedListener {
        private fun target() = activity as? OnSessionCreatedListener
        override fun onSessionCreated(sessionId: Int, session: TerminalSession) {
            target()?.onSessionCreated(sessionId, session)
        }
        override fun onSessionDisconnected(session: TerminalSession) {
            target()?.onSessionDisconnected(session)
        }
        override fun onSessionConnectFailed(failureCode: Int) {
            target()?.onSessionConnectFailed(failureCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        presenter = NewConnectionFlowPresenter(
            ConnectionRequest(
                args.getString(ARG_HOST)!!, args.getInt(ARG_PORT), args.getString(ARG_USER)!!,
                args.getString(ARG_PASSWORD), args.getString(ARG_ALIAS), args.getString(ARG_SCRIPT),
                hostId = args.getLong(ARG_HOST_ID, -1).takeIf { it >= 0 }
            ),
            sessionListener
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.dialog_new_connection_flow, container, false)
        statusText = root.findViewById(R.id.connection_status_text)
        hostHeader = root.findViewById(R.id.host_header)
        val identity = ConnectionFlowBinding(root.findViewById(R.id.step_identity))
        val fingerprint = FingerprintStepBinding(root.findViewById(R.id.step_fingerprint))
        val password = PasswordStepBinding(root.findViewById(R.id.step_password))
        val variableError = VariableErrorStepBinding(root.findViewById(R.id.step_variable_error))
        steps[ConnectionFlowStep.HostSshKeyStep::class.java] = identity.root to ConnectionFlowViewImpl(identity, presenter)
        steps[ConnectionFlowStep.Biometric::class.java] = identity.root to BiometricFlowView(identity, presenter)
        steps[ConnectionFlowStep.FingerprintStep::class.java] = fingerprint.root to ConnectionFingerprintView(fingerprint, presenter)
        steps[ConnectionFlowStep.PasswordStep::class.java] = password.root to PasswordStepView(password, presenter)
        steps[ConnectionFlowStep.VariableErrorStep::class.java] = variableError.root to SnippetVariableErrorView(variableError, presenter)
        steps.values.forEach { it.second.onDismissed() }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireArguments().getLong(ARG_HOST_ID, -1).takeIf { it >= 0 }?.let { hostId ->
            hostIconPresenter = HostIconPresenter(AppDatabaseAccess.getInstance().hostDBAdapter, HostPreloader(), this)
            hostIconPresenter.updateIconForChain(hostId, "host")
            hostIconPresenter.notifyHostChanged(hostId)
        }
        presenter.attach(this)
    }

    override fun onOsModelTypeChanged(osModelType: HostIconUtil.OsModelType) {
        val icon = (HostIconUtil.getOsIcon(osModelType) ?: HostIconUtil.DEFAULT_ICON).getDrawable(requireContext())
        hostHeader.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null)
    }

    override fun onHostChanged(host: Host?) {
        host?.let { hostIconPresenter.showChainTitle(it.title, "host") }
    }

    override fun onTitleChanged(title: SpannableStringBuilder) {
        hostHeader.text = title
        hostHeader.visibility = View.VISIBLE
    }

    override fun showStep(step: ConnectionFlowStep) {
        val (stepRoot, flowView) = steps.getValue(step.javaClass)
        steps.values.forEach { it.first.visibility = View.GONE }
        stepRoot.visibility = View.VISIBLE
        current?.onBackPressed()
        current = flowView
        flowView.onStepChanged(step)
        flowView.onResume()
    }

    override fun showStatus(text: String) {
        statusText.text = text
    }

    override fun close(connected: Boolean) {
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        presenter.onDismissed()
        super.onDismiss(dialog)
    }

    companion object {
        const val TAG = "NewConnectionFlowDialog"
        private const val ARG_HOST = "host"
        private const val ARG_PORT = "port"
        private const val ARG_USER = "user"
        private const val ARG_PASSWORD = "password"
        private const val ARG_ALIAS = "alias"
        private const val ARG_SCRIPT = "startup_script"
        private const val ARG_HOST_ID = "host_id"

        /**
         * The flow for a connection to user@host:port, asking for the password when none is given;
         * a startup script's {{variables}} must all have values. A saved host's id keeps the
         * connection tied to it and lends it the host's key.
         */
        @JvmStatic
        fun newInstance(
            host: String, port: Int, user: String, password: String? = null, alias: String? = null,
            startupScript: String? = null, hostId: Long? = null
        ) =
            NewConnectionFlowDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_HOST, host)
                    putInt(ARG_PORT, port)
                    putString(ARG_USER, user)
                    putString(ARG_PASSWORD, password)
                    putString(ARG_ALIAS, alias)
                    putString(ARG_SCRIPT, startupScript)
                    hostId?.let { putLong(ARG_HOST_ID, it) }
                }
            }
    }
}
