/*
 * Feeds a RecyclerView with SSH ID passkeys split by an optional header row, showing each key's
 * type, public key and readiness. Callers fill the rows with setPasskeys, flip a key between
 * skipped and ready with toggleKeyPairStatus, and ask hasPasskeys whether any key is ready.
 * getItemViewType maps rows to types 0 and 1, which onCreateViewHolder turns into passkey or
 * header holders. onBindViewHolder fills only passkey rows: it passes the shared enabled flag,
 * binds the data, then sets a background worked out from the row's place relative to the header.
 */
package ssh.identity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valmenex.torsano.libtermius.SshAuthKeyPair
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener
import com.server.auditor.ssh.client.fragments.viewholder.ItemViewHolder
import com.server.auditor.ssh.client.fragments.viewholder.SshIdConnectionPasskeyViewHolder
import com.server.auditor.ssh.client.fragments.viewholder.SshIdConnectionPasskeyViewHolder.ItemBackgroundState
import com.server.auditor.ssh.client.sshid.KeyPairStatus
import com.server.auditor.ssh.client.sshid.SshIdAuthData
import debugpanel.HeaderItemBinding
import debugpanel.PasskeyItemBinding
import keys.KeyType

class SshIdPasskeyListAdapter(
    private val listener: HostGroupInteractListener
) : RecyclerView.Adapter<ItemViewHolder>() {

    companion object

    /**
     * Row order drives both the view types and the background grouping; the first HeaderItem
     * splits the passkeys into a group above it and a group below it.
     */
    private val items = arrayListOf<ListItem>()
    /**
     * Copied into each PasskeyViewHolder on bind, so a change reaches only rows bound afterwards.
     */
    private var enabled: Boolean = true

    sealed class ListItem {
        data class PasskeyItem(val passkeyData: SshIdAuthData) : ListItem()
        data object HeaderItem : ListItem()
    }

    class PasskeyViewHolder(
        private val binding: PasskeyItemBinding,
        interactListener: HostGroupInteractListener
    ) : SshIdConnectionPasskeyViewHolder(binding.root, interactListener) {

        private var enabled: Boolean = true

        private fun resolveKeyType(sshAuthKeyPair: SshAuthKeyPair): Pair<String, String> {
            var result: Pair<String, String>
            if (sshAuthKeyPair.privateKey.isEmpty()) {
                if (sshAuthKeyPair.publicKey.endsWith("@openssh.com")) {
                    binding.icBioKey.setImageResource(R.drawable.ic_hardware_key)
                } else {
                    binding.icBioKey.setImageResource(R.drawable.ic_biometric_key_circle)
                }
                binding.icBioKey.visibility = View.VISIBLE
                result = Pair(KeyType.HardwareKey.displayName, "OpenSSH 8.4+, 2020")
            } else {
                if (sshAuthKeyPair.publicKey.endsWith("@openssh.com")) {
                    binding.icBioKey.setImageResource(R.drawable.ic_hardware_key)
                    binding.icBioKey.visibility = View.VISIBLE
                    result = Pair(KeyType.HardwareKey.displayName, "OpenSSH 8.4+, 2020")
                } else {
                    binding.icBioKey.visibility = View.GONE
                    result = resolveKeyTypeFromPublicKey(sshAuthKeyPair.publicKey)
                }
            }
            return result
        }

        /**
         * Prefixes are tried in order: "ssh-ed25519 AAAA..." gives Ed25519 and
         * "ecdsa-sha2-nistp256 ..." gives ECDSA. Any prefix that does not match falls back to the
         * hardware-key label.
         */
        private fun resolveKeyTypeFromPublicKey(publicKey: String): Pair<String, String> {
            return if (publicKey.startsWith("ssh-rsa")) {
                Pair(KeyType.Rsa.displayName, "Legacy devices")
            } else if (publicKey.startsWith("ecdsa")) {
                Pair(KeyType.Ecdsa.displayName, "OpenSSH 5.7+, 2011")
            } else if (publicKey.startsWith("ssh-ed25519")) {
                Pair(KeyType.Ed25519.displayName, "OpenSSH 6.5+, 2014")
            } else Pair(KeyType.HardwareKey.displayName, "OpenSSH 8.4+, 2020")
        }

        /**
         * READY_TO_USE and SKIPPED hide the failure title and differ only in the check icon; every
         * other status shows both the warning icon and the failure title.
         */
        private fun bindStatusIcon(status: KeyPairStatus) {
            when (status) {
                KeyPairStatus.READY_TO_USE -> {
                    binding.failedStateTitle.visibility = View.GONE
                    binding.keyStatusIcon.setImageResource(R.drawable.ic_checker_sshid_passkey)
                }
                KeyPairStatus.SKIPPED -> {
                    binding.failedStateTitle.visibility = View.GONE
                    binding.keyStatusIcon.setImageResource(R.drawable.ic_checker_empty)
                }
                else -> {
                    binding.failedStateTitle.visibility = View.VISIBLE
                    binding.keyStatusIcon.setImageResource(R.drawable.ic_ssh_id_warning_circle)
                }
            }
        }

        /**
         * The pair's first value becomes the key type line and its second value becomes the
         * footer.
         */
        private fun bindKeyPair(sshAuthKeyPair: SshAuthKeyPair) {
            val result = resolveKeyType(sshAuthKeyPair)
            binding.tvPublicKey.setText(sshAuthKeyPair.publicKey)
            binding.tvKeyType.setText(result.first)
            binding.tvKeyFooter.setText(result.second)
        }

        override fun bindData(t: Any, isSelected: Boolean) {
            bindPasskeyData(t as SshIdAuthData, isSelected)
        }

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        protected fun bindPasskeyData(t: SshIdAuthData, isSelected: Boolean) {
            bindKeyPair(t.sshAuthKeyPair)
            bindStatusIcon(t.keyPairStatus)
            binding.root.isEnabled = enabled
        }
    }

    /**
     * The adapter never binds this holder, so a header row shows its layout as inflated.
     */
    class HeaderViewHolder(
        private val binding: HeaderItemBinding,
        interactListener: HostGroupInteractListener
    ) : SshIdConnectionPasskeyViewHolder(binding.root, interactListener) {

        override fun bindData(t: Any, isSelected: Boolean) {
            bindHeader(t as SshIdAuthData, isSelected)
        }

        protected fun bindHeader(t: SshIdAuthData, isSelected: Boolean) {
        }

    }

    init {
        setHasStableIds(true)
    }

    /**
     * Example: in [passkey, passkey, header, passkey] the header sits at 2, so row 0 is FIRST, row
     * 1 is LAST, and row 3, alone after the header, is UNIQUE. With no header the index is -1, so
     * in three passkeys row 0 is FIRST, row 1 MIDDLE and row 2 LAST, and a lone passkey is UNIQUE.
     * The checks run in order, so UNIQUE beats LAST and LAST beats FIRST.
     */
    private fun getItemBackgroundState(position: Int): ItemBackgroundState {
        val headerIndex = items.indexOfFirst { it is ListItem.HeaderItem }

        return when {
            isUniqueItem(position, headerIndex) -> ItemBackgroundState.UNIQUE
            isLastItem(position, headerIndex) -> ItemBackgroundState.LAST
            isFirstItem(position, headerIndex) -> ItemBackgroundState.FIRST
            else -> ItemBackgroundState.MIDDLE
        }
    }

    /**
     * Matches the row right after the header, or row 0 when there is no header, unless that row is
     * the last one. It also matches row 0 when at least two passkeys come before the header.
     */
    private fun isFirstItem(position: Int, headerPosition: Int): Boolean {
        return position == headerPosition + 1 && position != items.lastIndex ||
                position == 0 && headerPosition > 1
    }

    /**
     * Matches the row just before the header and the final row of the list.
     */
    private fun isLastItem(position: Int, headerPosition: Int): Boolean {
        return (position == headerPosition - 1 || position == items.lastIndex) &&
                items.size - headerPosition > 0
    }

    /**
     * Matches a single passkey sitting before a header at index 1, or a single passkey after a
     * header in the second-to-last row.
     */
    private fun isUniqueItem(position: Int, headerPosition: Int): Boolean {
        return (position == 0) && (headerPosition == 1) ||
                (position == items.lastIndex) && (headerPosition == items.lastIndex - 1)
    }

    /**
     * Only READY_TO_USE keys count, so a list that holds only skipped or failed keys gives false,
     * as does an empty list.
     */
    fun hasPasskeys(): Boolean {
        val keysItems = items.filterIsInstance<ListItem.PasskeyItem>()
        if (keysItems.isEmpty()) return false

        return keysItems.any { it.passkeyData.keyPairStatus == KeyPairStatus.READY_TO_USE }
    }

    /**
     * Header rows give false even when their position would classify as FIRST or MIDDLE.
     */
    fun isTopOrMiddlePasskey(position: Int): Boolean {
        return (getItemBackgroundState(position) == ItemBackgroundState.FIRST ||
                getItemBackgroundState(position) == ItemBackgroundState.MIDDLE) &&
                items[position] is ListItem.PasskeyItem
    }

    /**
     * These numbers must match getItemViewType: 0 for passkeys and 1 for headers. Any other value
     * throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return when (viewType) {
            0 -> {
                val binding = PasskeyItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                PasskeyViewHolder(binding, listener)
            }

            1 -> {
                val binding = HeaderItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                HeaderViewHolder(binding, listener)
            }

            else -> throw IllegalArgumentException("Unknown view type")
        }
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Positions past the end are ignored, and header rows are left alone. Only SKIPPED and
     * READY_TO_USE swap; any other status stays the same, but the row is still redrawn. The status
     * is changed in place on the SshIdAuthData object, so other references to it see the change.
     */
    fun toggleKeyPairStatus(position: Int) {
        if (position < items.size) {
            when (val item = items[position]) {
                is ListItem.PasskeyItem -> {
                    if (item.passkeyData.keyPairStatus == KeyPairStatus.SKIPPED) {
                        item.passkeyData.keyPairStatus = KeyPairStatus.READY_TO_USE
                    } else if (item.passkeyData.keyPairStatus == KeyPairStatus.READY_TO_USE) {
                        item.passkeyData.keyPairStatus = KeyPairStatus.SKIPPED
                    }
                    notifyItemChanged(position)
                }

                else -> Unit
            }

        }
    }

    /**
     * Keeps the given order, which decides where the header sits and therefore every row's
     * background.
     */
    fun setPasskeys(passkeys: List<SshIdPasskeyListAdapter.ListItem>) {
        items.clear()
        items.addAll(passkeys)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * IDs are hash codes: HeaderItem always hashes the same, and a PasskeyItem hashes by its
     * passkeyData. Positions outside the list give NO_ID instead of throwing.
     */
    override fun getItemId(position: Int): Long {
        return try {
            items[position].hashCode().toLong()
        } catch (e: IndexOutOfBoundsException) {
            RecyclerView.NO_ID
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is ListItem.HeaderItem -> 1
            is ListItem.PasskeyItem -> 0
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Header holders fall through untouched. The flag goes in before bindItem, and the
        // background is applied after it, from the row's position.
        if (holder is PasskeyViewHolder) {
            holder.setEnabled(enabled)

            when (val item = items[position]) {
                is ListItem.PasskeyItem -> {
                    holder.bindItem(item.passkeyData, isItemSelected = false)
                    holder.setBackgroundState(getItemBackgroundState(position))
                }

                else -> Unit
            }

        }
    }
}
