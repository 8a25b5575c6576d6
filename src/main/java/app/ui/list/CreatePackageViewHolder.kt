/*
 * Renders a CreatePackageContainer by putting its package name in the title, and wires a click on
 * the clickable layout to report the row's adapter position to the shared
 * HostGroupInteractListener.
 */
package app.ui.list

import android.view.View
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener
import com.server.auditor.ssh.client.fragments.viewholder.BaseViewHolder
import debugpanel.CreatePackageBinding

class CreatePackageViewHolder
(
    private val binding: CreatePackageBinding,
    interactListener: HostGroupInteractListener
)
: BaseViewHolder(binding.root) {

    init {
        itemView.findViewById<View>(R.id.clickable_layout).setOnClickListener { view: View ->
            onItemClick(this, interactListener, view)
        }
    }

    override fun bind(item: Any, isSelected: Boolean, isSelectionMode: Boolean) {
        // Casts the untyped item; any other item type bound here throws ClassCastException.
        bindCreatePackage(item as CreatePackageContainer, isSelected, isSelectionMode)
    }

    fun bindCreatePackage(item: CreatePackageContainer, isSelected: Boolean, isSelectionMode: Boolean) {
        binding.title.text = item.packageName
    }

    companion object {
        private fun onItemClick(
            holder: CreatePackageViewHolder,
            interactListener: HostGroupInteractListener,
            view: View
        ) {
            val pos = holder.adapterPosition
            // A negative adapter position means the holder is no longer tied to an adapter item,
            // so the click is dropped.
            if (pos < 0) {
                return
            }
            interactListener.onItemInteract(pos, ::ignoreSelection)
        }

        private fun ignoreSelection(isSelected: Boolean, position: Long) {}
    }
}
