/*
 * Renders a PackageContainer row: the package label as title and a pluralized snippet count as
 * footer. Clicks on the clickable layout are forwarded to the HostGroupInteractListener with the
 * row's adapter position.
 */
package app.ui.list

import android.view.View
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener
import com.server.auditor.ssh.client.fragments.viewholder.BaseViewHolder
import debugpanel.PackageBinding

class PackageViewHolder
(
    private val binding: PackageBinding,
    interactListener: HostGroupInteractListener
)
: BaseViewHolder(binding.root) {

    init {
        itemView.findViewById<View>(R.id.clickable_layout).setOnClickListener { view: View ->
            onItemClick(this, interactListener, view)
        }
    }

    override fun bind(item: Any, isSelected: Boolean, isSelectionMode: Boolean) {
        bindPackage(item as PackageContainer, isSelected, isSelectionMode)
    }

    fun bindPackage(item: PackageContainer, isSelected: Boolean, isSelectionMode: Boolean) {
        // the shared flag is read but not displayed
        item.packageItem.isShared
        binding.title.text = item.packageItem.label

        // The snippet count is passed twice: first to choose the plural form, then as the format
        // argument, so counts such as 1 and 5 can pick different wording while both show their
        // number.
        binding.footerText.text = itemView.context.resources.getQuantityString(
            R.plurals.packages_footer_plurals, item.packageItem.snippetsCount, item.packageItem.snippetsCount
        )
    }

    companion object {
        private fun onItemClick(
            holder: PackageViewHolder,
            interactListener: HostGroupInteractListener,
            view: View
        ) {
            val pos = holder.adapterPosition
            // Skips clicks while the holder has no valid adapter position.
            if (pos < 0) {
                return
            }
            interactListener.onItemInteract(pos, ::ignoreSelection)
        }

        private fun ignoreSelection(isSelected: Boolean, position: Long) {}
    }
}
