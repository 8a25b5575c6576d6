/*
 * Exposes HomeScreenViewModel as a VaultSelectorItem callback; each call passes the clicked item
 * unchanged to the view model and holds no state.
 */
package app.homescreen

import com.server.auditor.ssh.client.navigation.ui.compose.viewmodels.HomeScreenViewModel
import vaults.VaultSelectorItem

class HomeVaultSelectorItemClickRef(
    private val viewModel: HomeScreenViewModel
) : (VaultSelectorItem) -> Unit {

    override fun invoke(item: VaultSelectorItem) {
        viewModel.onVaultSelectorItemClick(item)
    }

}
