/*
 * Sorts vaults by kind: the team's, one the user shares, one shared with the user.
 */
package app.vaults.filter

import repository.VaultsRepository

object VaultRecordFilter {
    fun isTeamVault(vault: VaultsRepository.Vault) = vault.kind == VaultsRepository.KIND_TEAM

    fun isSharedVault(vault: VaultsRepository.Vault) = vault.kind == VaultsRepository.KIND_SHARED

    fun isSharedWithMeVault(vault: VaultsRepository.Vault) = vault.kind == VaultsRepository.KIND_SHARED_WITH_ME
}
