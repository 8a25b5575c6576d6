/*
 * Renders a TipContainer row by showing its tip text, which defaults to a fixed hint, and reports
 * taps on the clickable layout to the HostGroupInteractListener by adapter position.
 */
package app.ui.list

import android.view.View
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.HostGroupInteractListener
import com.server.auditor.ssh.client.fragments.viewholder.BaseViewHolder
import debugpanel.TipBinding

class TipViewHolder
(
    private val binding: TipBinding,
    interactListener: HostGroupInteractListener
)
: BaseViewHolder(binding.root) {

    init {
        itemView.findViewById<View>(R.id.clickable_layout).setOnClickListener { view: View ->
            onItemClick(this, interactListener, view)
        }
    }

    override fun bind(item: Any, isSelected: Boolean, isSelectionMode: Boolean) {
        bindTip(item as TipContainer, isSelected, isSelectionMode)
    }

    fun bindTip(item: TipContainer, isSelected: Boolean, isSelectionMode: Boolean) {
        binding.title.text = item.tipTitle
    }

    companion object {
        private fun onItemClick(holder: TipViewHolder, interactListener: HostGroupInteractListener, view: View) {
            val pos = holder.adapterPosition
            // Taps arriving while the holder has no adapter position, a negative value, are
            // dropped.
            if (pos < 0) {
                return
            }
            // ignoreSelection has an empty body, so nothing happens here when the listener invokes
            // it.
            interactListener.onItemInteract(pos, ::ignoreSelection)
        }

        private fun ignoreSelection(isSelected: Boolean, position: Long) {}
    }
}
