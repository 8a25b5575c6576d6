/*
 * The rows of the vault list (view type 0 header, 1 vault, 2 spacing), the access state a vault
 * row shows, and the header and spacing row holders.
 */
package app.vaults.ui

import callbacks.VaultActionCallback
import debugpanel.ItemHeaderBinding
import debugpanel.ItemSpacingBinding
import model.VaultRecord

enum class VaultAccessState { FullAccess, UpgradeAccess, PendingAccess }

sealed class VaultListItem(val viewType: Int)

object VaultHeaderItem : VaultListItem(0)

data class VaultItem(
    val title: String,
    val isAccessBadgeVisible: Boolean,
    val accessState: VaultAccessState,
    val isClickable: Boolean,
    val vault: VaultRecord
) : VaultListItem(1)

object VaultSpacingItem : VaultListItem(2)

internal class VaultHeaderViewHolder(
    binding: ItemHeaderBinding,
    private val actionCallback: VaultActionCallback
) : VaultViewHolder<VaultHeaderItem>(binding.root) {
    override fun bind(item: VaultHeaderItem) = Unit
}

internal class VaultSpacingViewHolder(binding: ItemSpacingBinding) : VaultViewHolder<VaultSpacingItem>(binding.root) {
    override fun bind(item: VaultSpacingItem) = Unit
}
