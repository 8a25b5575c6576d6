/*
 * Build, unsaved, a new config–identity link from an existing one: the same config and identity
 * ids, for a target vault, or for the personal vault when a shared link turns into a plain one.
 * Callers remap the ids to their copies and save the link.
 */
package app.vault.copy

import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.isPersonal

class SshConfigIdentityCopyFactory {
    fun create(link: SshConfigIdentityDBModel, targetVaultKeyId: VaultKeyId): SshConfigIdentityDBModel =
        SshConfigIdentityDBModel(link.sshConfigId, link.identityId).apply {
            vaultKeyId = targetVaultKeyId
            isShared = !targetVaultKeyId.isPersonal()
        }

    fun create(link: SharedSshConfigIdentityDBModel): SshConfigIdentityDBModel =
        create(SshConfigIdentityDBModel(link.sshConfigId, link.identityId), VaultKeyId.personal())
}

class TelnetConfigIdentityCopyFactory {
    fun create(link: TelnetConfigIdentityDBModel, targetVaultKeyId: VaultKeyId): TelnetConfigIdentityDBModel =
        TelnetConfigIdentityDBModel(link.telnetConfigId, link.identityId).apply {
            vaultKeyId = targetVaultKeyId
            isShared = !targetVaultKeyId.isPersonal()
        }

    fun create(link: SharedTelnetConfigIdentityDBModel): TelnetConfigIdentityDBModel =
        create(TelnetConfigIdentityDBModel(link.telnetConfigId, link.identityId), VaultKeyId.personal())
}
