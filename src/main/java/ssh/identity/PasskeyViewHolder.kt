/*
 * Fills a passkey row: onBind casts the item to HardwareSshIdKeyData, and bindItem shows its
 * public key and label, plus a status icon and a failure title whenever the key is not ready to
 * use.
 */
package ssh.identity

import androidx.core.view.isVisible
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener
import com.server.auditor.ssh.client.fragments.viewholder.SshIdConnectionPasskeyViewHolder
import com.server.auditor.ssh.client.sshid.HardwareSshIdKeyData
import com.server.auditor.ssh.client.sshid.KeyPairStatus
import debugpanel.ItemPasskeyBinding

class PasskeyViewHolder(
    private val binding: ItemPasskeyBinding,
    interactListener: HostGroupInteractListener
) :
    SshIdConnectionPasskeyViewHolder(binding.root, interactListener) {
    override fun onBind(
        itemObj: Any,
        byClick: Boolean
    ) {
        // Any other item type throws ClassCastException here.
        bindItem(itemObj as HardwareSshIdKeyData, byClick)
    }

    protected fun bindItem(
        item: HardwareSshIdKeyData,
        checked: Boolean
    ) {
        with(binding) {
            tvServerId.text = item.publicKey
            tvServerName.text = item.label

            // Every status other than READY_TO_USE shows both views; READY_TO_USE hides them.
            val isNotReady = item.status != KeyPairStatus.READY_TO_USE
            stateIcon.isVisible = isNotReady
            failedStateTitle.isVisible = isNotReady
        }
        binding.root.requestLayout()
    }
}
