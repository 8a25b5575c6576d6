/*
 * State of the port forwarding screen: the saved rules and the hosts they can go through, the
 * form's checks and its save into the port_forwarding table, the start of a rule over SSH (its
 * failure message), and the discard-changes dialog the discard check drives,
 * shown while it holds the value that asked for it; ShowDiscard is the action that asks.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.connection.PortForwardingType
import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.valmenex.torsano.libtermius.wrappers.SessionManager
import form.FormStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import storage.DbWriter

class PortForwardingScreenViewModel : ViewModel() {

    sealed class ScreenAction {
        data class ShowDiscard(val dialogValue: Any?) : ScreenAction()
    }

    private val discardDialog = MutableStateFlow<Any?>(null)
    val showDiscardChangesDialog: StateFlow<Any?> = discardDialog.asStateFlow()

    fun updateShowDiscardChangesDialog(value: Any?) {
        discardDialog.value = value
    }

    /** Where the form's state goes when it is left. */
    val formStore = FormStore()

    private val hostsSource = HostsSource()

    private val _rules = MutableStateFlow<List<RuleDBModel>>(emptyList())
    val rules: StateFlow<List<RuleDBModel>> = _rules.asStateFlow()

    private val _hosts = MutableStateFlow<List<HostEntry>>(emptyList())
    val hosts: StateFlow<List<HostEntry>> = _hosts.asStateFlow()

    private val _startMessage = MutableStateFlow<String?>(null)
    val startMessage: StateFlow<String?> = _startMessage.asStateFlow()

    /** Reads the saved rules and hosts again and clears the last start's message. */
    fun load() {
        _rules.value = AppDatabaseAccess.getInstance().pfRulesDBAdapter.itemListWhichNotDeleted
        _hosts.value = hostsSource.hosts()
        _startMessage.value = null
    }

    /** What the rule forwards, over which host. */
    fun describe(rule: RuleDBModel): String = PFRulesDBAdapter.makeDescriptionString(
        rule.type, rule.localPort, rule.host, rule.remotePort,
        _hosts.value.firstOrNull { it.hostId == rule.hostId }?.title.orEmpty(),
    )

    /** The fields the form can't be saved with: no host, a missing port or destination. */
    fun errors(form: RuleForm): Set<RuleForm.Field> = buildSet {
        if (form.hostId == null) add(RuleForm.Field.Host)
        if (form.portFrom.toPort() == null) add(RuleForm.Field.PortFrom)
        if (form.type != PortForwardingType.Dynamic) {
            if (form.destination.isBlank()) add(RuleForm.Field.Destination)
            if (form.portTo.toPort() == null) add(RuleForm.Field.PortTo)
        }
    }

    /** Writes a form without errors into its rule, a new one when it had none. */
    fun save(form: RuleForm) {
        val rule = _rules.value.firstOrNull { it.idInDatabase == form.id } ?: RuleDBModel()
        // A remote rule's port from is the server's port, stored as remote_port.
        val remote = form.type == PortForwardingType.Remote
        rule.apply {
            label = form.label
            type = form.type.ruleType
            hostId = form.hostId
            boundAddress = form.bindAddress
            localPort = (if (remote) form.portTo else form.portFrom).toPort()
            host = form.destination.trim()
            remotePort = (if (remote) form.portFrom else form.portTo).toPort()
        }
        DbWriter.save(rule)
        load()
    }

    /**
     * Opens the rule's forwarding over an SSH connection to its host with the host's saved
     * credentials; a failure's message goes to startMessage, and onStarted runs once it is open.
     */
    fun start(rule: RuleDBModel, onStarted: () -> Unit) {
        _startMessage.value = null
        val connection = hostsSource.connectionOf(rule.hostId ?: -1) ?: run {
            _startMessage.value = TermiusApplication.getAppContext().getString(R.string.port_forwarding_host_missing)
            return
        }
        SessionManager.getInstance().portForwardingSessionHelper.connectPortForwardingSession(
            sshOptionsOf(SessionManager.nextSessionId(), connection), rule, connection.alias.orEmpty()
        ) { error ->
            viewModelScope.launch { if (error == null) onStarted() else _startMessage.value = error }
        }
    }

    private fun String.toPort(): Int? = trim().toIntOrNull()?.takeIf { it in 1..MAX_PORT }

    private companion object {
        const val MAX_PORT = 65535
    }
}

/** The form's unsaved-changes check, when the form has one. */
class DiscardCheckHolder(val check: (() -> Boolean)?)

/** The port forwarding form's fields as typed; id is the edited rule's local id, 0 for a new one. */
data class RuleForm(
    val id: Long = 0,
    val label: String = "",
    val type: PortForwardingType = PortForwardingType.Local,
    val hostId: Long? = null,
    val bindAddress: String = "",
    val portFrom: String = "",
    val destination: String = "",
    val portTo: String = "",
) {
    enum class Field { Host, PortFrom, Destination, PortTo }

    companion object {
        /** The form of a saved rule. */
        fun of(rule: RuleDBModel): RuleForm {
            val type = PortForwardingType.of(rule.type)
            val remote = type == PortForwardingType.Remote
            return RuleForm(
                rule.idInDatabase, rule.label.orEmpty(), type, rule.hostId, rule.boundAddress.orEmpty(),
                (if (remote) rule.remotePort else rule.localPort)?.toString().orEmpty(), rule.host.orEmpty(),
                (if (remote) rule.localPort else rule.remotePort)?.toString().orEmpty(),
            )
        }
    }
}
