/*
 * Shows the identities a host can use as its SSH key and hands the chosen one, together with the
 * save-to-host switch state, to the presenter. The adapter is built in onDismissed, and every
 * other method reads it. Binding a step refills the items and re-enables input through onResume,
 * while onBackPressed disables it again.
 */
package com.server.auditor.ssh.client.fragments.connection

import ssh.identity.IdentityListAdapter
import android.graphics.Point
import androidx.core.text.parseAsHtml
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupsItemEvent
import com.server.auditor.ssh.client.presenters.connection.NewConnectionFlowPresenter
import debugpanel.ConnectionFlowBinding
import identity.IdentityItem

internal class ConnectionFlowViewImpl(
    private val binding: ConnectionFlowBinding,
    private val presenter: NewConnectionFlowPresenter
) : FlowView, HostGroupInteractListener {

    /**
     * Set only in onDismissed, so calling any other method first throws because this lateinit
     * property is still unassigned.
     */
    private lateinit var adapter: IdentityListAdapter

    override fun onDismissed() {
        adapter = IdentityListAdapter(this)

        with (binding) {
            identityList.adapter = adapter
            identityList.layoutManager = LinearLayoutManager(root.context)
        }
    }

    // Blocks input while the selected key is being processed.
    override fun onBackPressed() {
        with(binding) {
            identityList.isEnabled = false
            saveToHostSwitch.isEnabled = false
            identityList.isEnabled = false
        }

        // Rows get their disabled state through the adapter, and notifyDataSetChanged rebinds
        // every row so that state takes effect.
        adapter.setEnabled(false)
        adapter.notifyDataSetChanged()
    }

    override fun onStepChanged(step: NewConnectionFlowDialog.ConnectionFlowStep) {
        // The step must be a HostSshKeyStep, because the cast throws on any other value.
        bindSshKeyStep(step as NewConnectionFlowDialog.ConnectionFlowStep.HostSshKeyStep)
    }

    fun bindSshKeyStep(step: NewConnectionFlowDialog.ConnectionFlowStep.HostSshKeyStep) {
        binding.requestText.text = binding.root.context.getString(
            R.string.connection_flow_host_select_ssh_key_request, step.hostTitle
        ).parseAsHtml()

        binding.saveToHostSwitch.isChecked = step.isSaveToHostChecked
        binding.saveToHostSwitch.isVisible = step.canSaveToHost

        // Clearing before adding replaces the list, so binding again never shows an identity
        // twice.
        adapter.items.clear()
        adapter.items.addAll(step.identities)

        // Re-enables input and calls notifyDataSetChanged, which is what displays the new items.
        onResume()
    }

    override fun onResume() {
        with(binding) {
            identityList.isEnabled = true
            saveToHostSwitch.isEnabled = true
            identityList.isEnabled = true
        }

        adapter.setEnabled(true)
        adapter.notifyDataSetChanged()
    }

    override fun onItemClick(position: Int, event: HostGroupsItemEvent?) {
        val item = adapter.items[position] as IdentityItem
        // The switch is read at click time, so a toggle made after binding is what gets sent.
        val withIdentity = binding.saveToHostSwitch.isChecked

        presenter.onIdentitySelected(item, withIdentity)
    }

    /**
     * Long presses are not consumed.
     */
    override fun onItemLongClick(position: Int, event: HostGroupsItemEvent?): Boolean {
        return false
    }

    override fun onItemTouch(position: Int, point: Point?, event: HostGroupsItemEvent?): Boolean {
        return false
    }
}
