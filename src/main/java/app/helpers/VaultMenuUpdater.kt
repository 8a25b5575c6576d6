/*
 * Decides which context-menu actions are shown for a selection of snippet and package items, based
 * on each item's vault and an access check on that vault. setItems must run first, so that
 * selected positions index into the right list. bindMenu then runs on the owner's
 * lifecycle scope: it hides every action, turns some back on through either the single-item or the
 * multi-item path, and then notifies the listener. Any action that a path does not turn back on
 * stays hidden, which is why the hide step comes first.
 */
package app.helpers

import android.view.Menu
import androidx.lifecycle.LifecycleOwner
import app.lifecycle.launchInLifecycleScope
import app.vaults.ui.VaultAccessChecker
import app.vaults.ui.VaultSelectorMenus
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.isVaultTypePersonal
import snippets.SnippetListItem

/**
 * Helper class for updating context menu items based on vault access
 * of the selected items.
 */
class VaultMenuUpdater {
    /**
     * Positions given to bindMenu index into this list, which setItems replaces as a
     * whole.
     */
    private val items = mutableListOf<SnippetListItem.Item>()

    /**
     * Returns true if the access check passes for every given vault key ID.
     */
    private suspend fun canEditAll(vaultKeyIds: List<VaultKeyId>): Boolean {
        // Creates a new VaultAccessChecker for each id and returns true for an empty list, since
        // all on an empty collection is true.
        return vaultKeyIds.all { VaultAccessChecker().checkVaultAccess(it) }
    }

    /**
     * Updates the menu for multiple selected items.
     */
    private suspend fun updateMenuForItems(menu: Menu, selectedItems: List<SnippetListItem.Item>) {
        val vaultKeyIds = collectVaultKeyIds(selectedItems)
        // collectVaultKeyIds has already dropped personal ids, so this holds only when the list is
        // empty: every item is personal, none has a key id, or nothing is selected.
        if (vaultKeyIds.all { isVaultTypePersonal(it) }) {
            setDeleteVisible(menu, true)
        } else {
            val nonPersonalVaultKeyIds = vaultKeyIds.filter { !isVaultTypePersonal(it) }
            // Example: one personal and one shared snippet give a list holding only the shared id,
            // so delete shows only if access to that vault passes.
            setDeleteVisible(menu, canEditAll(nonPersonalVaultKeyIds))
        }
        // This equals vaultKeyIds, which is already filtered. For an all-personal selection the
        // empty list passes, so vault actions are shown. Edit and duplicate stay hidden on every
        // multi-item path.
        val sharedVaultKeyIds = vaultKeyIds.filter { !isVaultTypePersonal(it) }
        if (canEditAll(sharedVaultKeyIds)) {
            VaultSelectorMenus.updateMenuVisibility(menu)
        }
    }

    /**
     * Updates menu items' visibility based on editability.
     */
    private suspend fun updateMenuForPosition(menu: Menu, position: Int) {
        // An out-of-range position leaves every action hidden.
        if (position in 0 until items.size) {
            val item = items[position]
            updateMenuForItem(menu, item)
        }
    }

    /**
     * Updates menu items' visibility based on editability for multiple indices.
     */
    private suspend fun updateMenuForIndices(menu: Menu, indices: List<Int>) {
        // Every index must lie within items; otherwise items[it] throws IndexOutOfBoundsException.
        val selectedItems = indices.map { items[it] }
        updateMenuForItems(menu, selectedItems)
    }

    /**
     * Updates the provided context menu based on vault access.
     *
     * @param item The selected item
     * @param menu The context menu to update
     */
    private suspend fun updateMenuForItem(
        menu: Menu,
        item: SnippetListItem.Item,
    ) {
        // On the single-item path, personal ids are access-checked like any other, and an item
        // with neither source uses the default id.
        val vaultKeyId = item.getVaultKeyId()
        val isEditable = VaultAccessChecker().checkVaultAccess(vaultKeyId)

        // Edit is available for all items
        setEditVisible(menu, true)

        // Duplicate is offered only for snippets, which every item holds.
        if (item.snippetItem != null) {
            setDuplicateVisible(menu, isEditable)
        }
        setDeleteVisible(menu, isEditable)

        // Vault actions are shown only for editable items
        if (isEditable) {
            VaultSelectorMenus.updateMenuVisibility(menu)
        }
    }

    /**
     * Gets the vault key ID from a snippet list item.
     *
     * @return The vault key ID, or the default one if not found
     */
    private fun SnippetListItem.Item.getVaultKeyId(): VaultKeyId {
        return when {
            this.snippetItem != null -> VaultKeyId(this.snippetItem.vaultId)
            else -> VaultKeyId.Companion.getDefault()
        }
    }

    /**
     * Collects the vault key IDs of the given items that are not from the personal vault.
     *
     * @param items List of items to check
     * @return The vault key IDs outside the personal vault
     */
    private fun collectVaultKeyIds(items: List<SnippetListItem.Item>): List<VaultKeyId> {
        val vaultKeyIds = items.map { VaultKeyId(it.snippetItem.vaultId) }
        return vaultKeyIds.filter { !isVaultTypePersonal(it) }
    }

    /**
     * Hides all vault-related actions in the menu.
     *
     * @param menu The menu to modify
     */
    private fun hideVaultActions(menu: Menu) {
        setEditVisible(menu, false)
        setDuplicateVisible(menu, false)
        setDeleteVisible(menu, false)
        // Menu entries that do not exist are skipped by the safe calls.
        menu.findItem(R.id.move_to_vault)?.isVisible = false
        menu.findItem(R.id.copy_to_vault)?.isVisible = false
    }

    /**
     * Sets visibility of the delete action.
     *
     * @param menu The menu to modify
     * @param isVisible Whether the action should be visible
     */
    private fun setDeleteVisible(menu: Menu, isVisible: Boolean) {
        menu.findItem(R.id.delete)?.isVisible = isVisible
    }

    /**
     * Sets visibility of the duplicate action.
     *
     * @param menu The menu to modify
     * @param isVisible Whether the action should be visible
     */
    private fun setDuplicateVisible(menu: Menu, isVisible: Boolean) {
        menu.findItem(R.id.duplicate)?.isVisible = isVisible
    }

    /**
     * Sets visibility of the edit action.
     *
     * @param menu The menu to modify
     * @param isVisible Whether the action should be visible
     */
    private fun setEditVisible(menu: Menu, isVisible: Boolean) {
        menu.findItem(R.id.edit)?.isVisible = isVisible
    }
    fun bindMenu(owner: LifecycleOwner,
                 menu: Menu,
                 selectedItems: List<Int>,
                 onContextMenuUpdated: ContextMenuCallbacks.OnUpdatedListener,) {
        owner.launchInLifecycleScope {
            hideVaultActions(menu)
            // Exactly one selection takes the position path, with its per-item access check; any
            // other count, including zero, takes the index path.
            if (selectedItems.size == 1) {
                // The position is the one element of the selection list.
                val position = selectedItems.first()
                updateMenuForPosition(menu, position)
            } else {
                updateMenuForIndices(menu, selectedItems)
            }
            // Runs after the menu updates finish, inside the same coroutine, so the listener sees
            // the final visibility.
            onContextMenuUpdated.onUpdated()
        }
    }

    fun setItems(containers: List<SnippetListItem.Item>) {
        // Clearing before adding replaces the list rather than appending to it, so positions from
        // the old list no longer apply.
        items.clear()
        items.addAll(containers)
    }

}
