/*
 * Renders a TagContainer row by showing its tag title, and reports taps on the clickable layout to
 * the HostGroupInteractListener using the row's adapter position.
 */
package app.ui.list

import android.view.View
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener
import com.server.auditor.ssh.client.fragments.viewholder.BaseViewHolder
import debugpanel.TagBinding

class TagViewHolder
(
    private val binding: TagBinding,
    interactListener: HostGroupInteractListener
)
: BaseViewHolder(binding.root) {

    init {
        itemView.findViewById<View>(R.id.clickable_layout).setOnClickListener { view: View ->
            onItemClick(this, interactListener, view)
        }
    }

    override fun bind(item: Any, isSelected: Boolean, isSelectionMode: Boolean) {
        // The cast fails with ClassCastException for any non-TagContainer item.
        bindTag(item as TagContainer, isSelected, isSelectionMode)
    }

    fun bindTag(item: TagContainer, isSelected: Boolean, isSelectionMode: Boolean) {
        binding.title.text = item.tagTitle
    }

    companion object {
        private fun onItemClick(holder: TagViewHolder, interactListener: HostGroupInteractListener, view: View) {
            val pos = holder.adapterPosition
            // A negative position means the holder is detached from any adapter item, so the tap
            // is ignored.
            if (pos < 0) {
                return
            }
            // The selection callback passed along has an empty body.
            interactListener.onItemInteract(pos, ::ignoreSelection)
        }

        private fun ignoreSelection(isSelected: Boolean, position: Long) {}
    }
}
