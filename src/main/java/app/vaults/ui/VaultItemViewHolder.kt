/*
 * Fills one vault row from a VaultItem: the title, the access badge, and the upgrade or
 * pending-access indicator chosen by accessState. It then either routes a row click to the
 * callback with this item or disables the row's views.
 */
package app.vaults.ui

import android.view.View
import callbacks.VaultActionCallback
import debugpanel.ItemVaultBinding

internal class VaultItemViewHolder(
    private val binding: ItemVaultBinding,
    private val actionCallback: VaultActionCallback
) : VaultViewHolder<VaultItem>(binding.root) {

    override fun bind(item: VaultItem) {
        binding.title.text = item.title
        setAccessBadgeVisible(item.isAccessBadgeVisible)
        binding.upgradeIcon.visibility =
            if (item.accessState == VaultAccessState.UpgradeAccess)
                View.VISIBLE
            else View.GONE
        binding.pendingAccessBadgeLayout.visibility =
            if (item.accessState == VaultAccessState.PendingAccess)
                View.VISIBLE
            else View.GONE
        // A non-clickable item returns here, so no listener that captures this item is ever set.
        if (!item.isClickable)
            return disableActions()
        // A recycled holder may have been disabled for an earlier item.
        binding.icon.isEnabled = true
        binding.title.isEnabled = true
        binding.accessBadge.isEnabled = true
        binding.root.setOnClickListener {
            actionCallback.onItemClick(item)
        }
    }

    private fun disableActions() {
        binding.icon.isEnabled = false
        binding.title.isEnabled = false
        binding.accessBadge.isEnabled = false
        // Clicks on a disabled item do nothing.
        binding.root.setOnClickListener { }
    }

    private fun setAccessBadgeVisible(show: Boolean) {
        // INVISIBLE keeps the badge's layout space, so the row has the same size whether the badge
        // shows or not.
        binding.accessBadge.visibility = if (show)
            View.VISIBLE
        else
            View.INVISIBLE
    }
}
