/*
 * Handles a vault selector choice on the home screen. Choosing all vaults or a specific vault
 * closes the popup, changes which hosts are shown through vaultsInteractor, and reports analytics.
 * Promo and create entries send a Unit signal instead. Hidden and disabled items do nothing.
 */
package com.server.auditor.ssh.client.navigation.ui.compose.viewmodels

import com.server.auditor.ssh.client.utils.analytics.Avo
import vaults.VaultSelectorItem
import vaults.VaultsPromoType

suspend fun HomeScreenViewModel.handleVaultsEvent(event: VaultSelectorItem) {
    when (event) {
        VaultSelectorItem.All -> {
            updateVaultsPopupVisibility(false)
            // Long.MIN_VALUE stands for all vaults
            vaultsInteractor.updateHostStates(Long.MIN_VALUE)
            sendAnalyticsAboutSelectedVaults()
        }

        is VaultSelectorItem.Promo -> {
            updateVaultsPopupVisibility(false)
            when (event.promoType) {
                VaultsPromoType.SyncPersonal -> _showSyncPersonalPromo.send(Unit)
                VaultsPromoType.InviteTeam -> _showInviteTeamMember.send(Unit)
                // Default and Shared promo items act as a plain vault selection filtered by the
                // item's vaultId, and the popup is already closed above.
                VaultsPromoType.Default,
                VaultsPromoType.Shared -> {
                    vaultsInteractor.updateHostStates(event.vaultId)
                    sendAnalyticsAboutSelectedVaults()
                }
            }
        }

        // Both this and the business promo report the vaults filter as the new-vault source before
        // signalling, and neither closes the popup.
        VaultSelectorItem.CreateNew -> {
            avoAnalytics.reportNewVaultSource(Avo.NewVaultSource.VAULTS_FILTER)
            _openCreateNewVaultWebPage.send(Unit)
        }

        VaultSelectorItem.BusinessPromo -> {
            avoAnalytics.reportNewVaultSource(Avo.NewVaultSource.VAULTS_FILTER)
            _showBusinessVaultsPromoFlow.send(Unit)
        }

        // Ignored items change no state and send nothing.
        VaultSelectorItem.Hidden,
        VaultSelectorItem.Disabled -> Unit
    }
}
