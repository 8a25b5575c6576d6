/*
 * The id of the vault key a row is encrypted with (its encrypted_with column). Id 0 is the
 * personal vault, which has no vault key; every other id names a shared vault. Also the helpers
 * that ask whether an id is the personal vault and turn it into a request specification.
 */
package com.server.auditor.ssh.client.ui.vaults.data

data class VaultKeyId(val id: Long) {
    companion object {
        private val PERSONAL = VaultKeyId(0)

        @JvmStatic
        fun personal(): VaultKeyId = PERSONAL

        @JvmStatic
        fun zero(): VaultKeyId = PERSONAL

        /** Rows go to the personal vault unless a shared one is chosen. */
        @JvmStatic
        fun getDefault(): VaultKeyId = PERSONAL

        @JvmStatic
        fun isPersonal(vaultKeyId: VaultKeyId?): Boolean = vaultKeyId == null || vaultKeyId.id == 0L

        @JvmStatic
        fun isPersonalVault(vaultKeyId: VaultKeyId?): Boolean = isPersonal(vaultKeyId)
    }
}

@JvmName("isPersonalExt")
fun VaultKeyId?.isPersonal(): Boolean = VaultKeyId.isPersonal(this)

@JvmName("isPersonalVaultExt")
fun VaultKeyId?.isPersonalVault(): Boolean = VaultKeyId.isPersonal(this)

/** Which vault a conflicts request reads its rows from. */
data class VaultKeyIdSpecification(val vaultKeyId: VaultKeyId, val isPersonal: Boolean)

object VaultKeyIdUtils {
    @JvmStatic
    fun isPersonal(vaultKeyId: VaultKeyId?): Boolean = VaultKeyId.isPersonal(vaultKeyId)

    @JvmStatic
    fun toSpecification(vaultKeyId: VaultKeyId): VaultKeyIdSpecification =
        VaultKeyIdSpecification(vaultKeyId, isPersonal(vaultKeyId))
}

typealias VaultKeyIds = VaultKeyIdUtils

fun isPersonalVault(vaultKeyId: VaultKeyId?): Boolean = VaultKeyId.isPersonal(vaultKeyId)

/** The team's own vault, as the stored vaults record it. */
fun isTeamVault(vaultKeyId: VaultKeyId?): Boolean =
    vaultKeyId != null && repository.VaultsRepository.getInstance().getTeamVault()?.vaultId == vaultKeyId.id

fun isVaultTypePersonal(vaultKeyId: VaultKeyId?): Boolean = VaultKeyId.isPersonal(vaultKeyId)
