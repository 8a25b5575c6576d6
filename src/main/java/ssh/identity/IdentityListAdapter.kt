/*
 * Shows SSH identities in a RecyclerView and picks one of two holders per row. Identities without
 * a biometric key get an icon chosen from their key type, and those with one get the biometric
 * icon. Both holders inflate the same layout and fill the title and a footer made of the key type
 * and an optional certificate suffix. They also apply the adapter's enabled flag to the row and
 * its views. onBindViewHolder pushes that flag into the holder before binding, because the bind
 * step reads it.
 */
package ssh.identity

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener
import com.server.auditor.ssh.client.fragments.viewholder.ItemViewHolder
import com.server.auditor.ssh.client.fragments.viewholder.IdentityItemViewHolder
import debugpanel.IdentityItemBinding
import identity.IdentityItem
import keys.KeyType

class IdentityListAdapter(
    private val listener: HostGroupInteractListener
) : RecyclerView.Adapter<ItemViewHolder>() {

    companion object

    /**
     * Callers get this same list, so edits made through it change the rows directly.
     */
    val items = arrayListOf<IdentityItem>()
    /**
     * Handed to each holder at bind time, so a change affects only rows bound afterwards.
     */
    private var enabled: Boolean = true

    class IdentityViewHolder(
        private val binding: IdentityItemBinding,
        interactListener: HostGroupInteractListener
    ) : IdentityItemViewHolder(binding.root, interactListener) {

        private var enabled: Boolean = true

        override fun bind(t: Any, isSelected: Boolean) {
            bindIdentity(t as IdentityItem, isSelected)
        }

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        protected fun bindIdentity(t: IdentityItem, isSelected: Boolean) {
            binding.txtIdentityTitle.text = t.title
            // The footer format receives the key type plus either the certificate suffix string or
            // an empty string.
            val certificateSuffix = if (t.hasCertificate) {
                binding.root.context.getString(R.string.ssh_key_type_certificate_suffix)
            } else ""
            binding.txtIdentityFooter.text =
                binding.root.context.getString(R.string.key_footer_with_certificate, t.keyType, certificateSuffix)
            binding.imgIdentityIcon.setImageResource(R.drawable.ic_biometric_key_circle)

            // Set on every bind so that a recycled row never keeps an older enabled state.
            binding.root.isEnabled = enabled
            binding.txtIdentityTitle.isEnabled = enabled
            binding.txtIdentityFooter.isEnabled = enabled
            binding.imgIdentityIcon.isEnabled = enabled
            // A color state list, so the title color can follow the enabled state set just above.
            binding.txtIdentityTitle.setTextColor(
                ContextCompat.getColorStateList(
                    itemView.context,
                    R.color.identity_item_title
                )
            )
        }
    }

    class IdentityKeyViewHolder(
        private val binding: IdentityItemBinding,
        interactListener: HostGroupInteractListener
    ) : IdentityItemViewHolder(binding.root, interactListener) {

        private var enabled: Boolean = true

        override fun bind(t: Any, isSelected: Boolean) {
            bindKeyIdentity(t as IdentityItem, isSelected)
        }

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        protected fun bindKeyIdentity(t: IdentityItem, isSelected: Boolean) {
            val identityTitle = t.title
            binding.txtIdentityTitle.text = identityTitle

            val certificateSuffix = if (t.hasCertificate) {
                binding.root.context.getString(R.string.ssh_key_type_certificate_suffix)
            } else ""
            binding.txtIdentityFooter.text =
                binding.root.context.getString(R.string.key_footer_with_certificate, t.keyType, certificateSuffix)

            // Hardware and FIDO keys are matched by display name; for example, a keyType equal to
            // KeyType.FidoKey.displayName gets the FIDO oval icon. Every other type gets the plain
            // key oval.
            val keyIcon = if (t.keyType == KeyType.HardwareKey.displayName ||
                t.keyType == KeyType.FidoKey.displayName
            ) {
                R.drawable.ic_fido_key_oval
            } else R.drawable.ic_key_oval
            binding.imgIdentityIcon.setImageResource(keyIcon)

            binding.root.isEnabled = enabled
            binding.txtIdentityTitle.isEnabled = enabled
            binding.txtIdentityFooter.isEnabled = enabled
            binding.imgIdentityIcon.isEnabled = enabled
            binding.txtIdentityTitle.setTextColor(
                ContextCompat.getColorStateList(
                    itemView.context,
                    R.color.identity_item_title
                )
            )
        }
    }

    init {
        this.setHasStableIds(true)
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = IdentityItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        // Type 0 means no biometric key, as returned by getItemViewType; any other value builds
        // the biometric holder.
        return if (viewType == 0) {
            IdentityKeyViewHolder(binding, listener)
        } else {
            IdentityViewHolder(binding, listener)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return try {
            // IDs are the identity ids, so they stay stable only while ids are unique in the list.
            // Positions outside the list give NO_ID.
            items[position].id.toLong()
        } catch (e: IndexOutOfBoundsException) {
            RecyclerView.NO_ID
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position].biometricKey == null) 0 else 1
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Both holder types get the current enabled flag before bindItem runs.
        when (holder) {
            is IdentityKeyViewHolder -> {
                holder.setEnabled(enabled)
            }

            is IdentityViewHolder -> {
                holder.setEnabled(enabled)
            }
        }
        val item = items[position]
        holder.bindItem(item)
    }
}
