/*
 * Sets up the placeholder vaults a team member sees before the vaults are synced: the personal
 * vault and the team's vault with the member's role. An existing team vault only takes the new
 * role unless recreate is set; other vaults are kept.
 */
package app.vaults

import repository.VaultsRepository

class InitMockedVaultsUseCase(
    private val vaultsRepository: VaultsRepository = VaultsRepository.getInstance()
) {
    suspend operator fun invoke(role: String, recreate: Boolean) {
        val vaults = vaultsRepository.getVaults()
        val team = vaults.firstOrNull { it.kind == VaultsRepository.KIND_TEAM }
        val others = vaults.filter { it.kind != VaultsRepository.KIND_TEAM && it.kind != VaultsRepository.KIND_PERSONAL }
        val teamVault = if (team != null && !recreate) team.copy(role = role)
            else VaultsRepository.Vault(MOCKED_TEAM_VAULT_KEY_ID, VaultsRepository.KIND_TEAM, role)
        vaultsRepository.saveVaults(
            listOf(VaultsRepository.Vault(0, VaultsRepository.KIND_PERSONAL, "Owner"), teamVault) + others
        )
    }

    companion object {
        const val MOCKED_TEAM_VAULT_KEY_ID = 1L
    }
}
