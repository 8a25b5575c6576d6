/*
 * What the vault list reports: a click on a vault row.
 */
package callbacks

import app.vaults.ui.VaultItem

interface VaultActionCallback {
    fun onItemClick(item: VaultItem)
}
