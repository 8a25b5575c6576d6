/*
 * Shows or hides vault UI using the access level string from VaultAccessLevels, plus storage and
 * multiple-vaults checks. It toggles the move-to-vault and copy-to-vault menu items. The selector
 * view is either hidden or filled with the vault list and given a selected vault.
 */
package app.vaults.ui

import android.view.Menu
import android.view.View
import app.di.ServiceLocator
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppStorage
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.widget.vaultselector.VaultSelectorView

abstract class VaultSelectorMenus {
    companion object {
        fun canShowVaultSelector(enabled: Boolean = true): Boolean {
            return enabled && !AppStorage.getInstance().isRestricted() && ServiceLocator.promotionPreferences.isMultipleVaultsEnabled()
        }

        fun updateMenuVisibility(menu: Menu) {
            // "Invisible" falls into the else branch, where both items are hidden.
            when (VaultAccessLevels.getAccessLevel()) {
                "FullAccess", "ReadOnly" -> {
                    menu.findItem(R.id.move_to_vault)?.setVisible(true)
                    menu.findItem(R.id.copy_to_vault)?.setVisible(true)
                }
                else -> {
                    menu.findItem(R.id.move_to_vault)?.setVisible(false)
                    menu.findItem(R.id.copy_to_vault)?.setVisible(false)
                }
            }
        }

        fun setupVaultSelector(vaultSelectorView: VaultSelectorView, initialVaultKeyId: VaultKeyId, enabled: Boolean = true, callback: VaultSelectorView.Callback) {
            val accessLevel = VaultAccessLevels.getAccessLevel()
            // The selector is shown only if the level is "FullAccess" or "ReadOnly" and
            // canShowVaultSelector passes. It is hidden when either fails.
            if (accessLevel != "FullAccess" && accessLevel != "ReadOnly" || !canShowVaultSelector(enabled)) {
                vaultSelectorView.setVisibility(View.GONE)
                return
            }
            vaultSelectorView.setVisibility(View.VISIBLE)
            vaultSelectorView.setup(VaultKeyIdProvider.getKeyList(), callback)
            vaultSelectorView.selectInitialVault(initialVaultKeyId)
        }

        fun bindVaultSelector(vaultSelectorView: VaultSelectorView, vaultKeyId: VaultKeyId) {
            when (VaultAccessLevels.getAccessLevel()) {
                "FullAccess", "ReadOnly" -> {
                    vaultSelectorView.setVisibility(View.VISIBLE)
                    // Unlike setupVaultSelector, no callback is passed, and canShowVaultSelector
                    // is never consulted here.
                    vaultSelectorView.setup(VaultKeyIdProvider.getKeyList(), null)
                    vaultSelectorView.selectVault(vaultKeyId)
                }
                else -> vaultSelectorView.setVisibility(View.GONE)
            }
        }
    }
}
