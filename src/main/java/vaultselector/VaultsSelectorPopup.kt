/*
 * The vault selector popup: every shown entry of the selector; a tap hands it to the caller.
 */
package vaultselector

import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.server.auditor.ssh.client.navigation.ui.compose.components.vaultTitle
import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.VaultsSelectorState
import vaults.VaultSelectorItem

/**
 * Shows state.items in their given order, and each entry's text comes from vaultTitle.
 */
@Composable
fun VaultsSelectorPopup(
    state: VaultsSelectorState,
    onVaultSelected: (VaultSelectorItem) -> Unit,
    onDismiss: () -> Unit,
) {
    // Expanded is fixed to true, so a tap outside only reaches onDismiss, and hiding the popup is
    // up to the caller.
    DropdownMenu(expanded = true, onDismissRequest = onDismiss) {
        // Hidden entries are dropped. Disabled entries stay listed but get enabled = false, so
        // tapping them never reaches onVaultSelected.
        state.items.filter { it != VaultSelectorItem.Hidden }.forEach { item ->
            DropdownMenuItem(
                text = { Text(vaultTitle(item)) },
                onClick = { onVaultSelected(item) },
                enabled = item != VaultSelectorItem.Disabled,
            )
        }
    }
}
