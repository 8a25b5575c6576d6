/*
 * Copies a host into a target vault as a new host with a " Copy" title, then copies its Telnet and
 * SSH configs through TelnetConfigCopier and SshConfigCopier and attaches the original's tags.
 * copy() shares EntityCopyService's visited marks and registry with the other copiers. As a
 * result, a host reached twice in one run is copied once, and later lookups by original id find
 * the copy. The credentials mode given to each config copier depends on the sharing transition
 * between the original's vault and the target vault.
 */
package app.vault.copy

import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.models.vaults.HostWithTagsModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.isPersonal
import vaultgraph.EntityGraphHelper
import storage.DbWriter
import storage.SharingModeChecker

class HostCopier(
    private val entityGraphHelper: EntityGraphHelper = EntityGraphHelper(),
    private val targetCredentialsMode: String = "no_credentials_sharing"
) : EntityCopier() {

    /**
     * Returns null and copies nothing for non-hosts, hosts with a local config, and hosts already
     * visited in this run.
     */
    override fun copy(originalEntity: SyncableModel, targetVaultKeyId: VaultKeyId): HostWithTagsModel? {
        if (originalEntity !is HostDBModel) return null
        if (originalEntity.hasLocalConfig()) return null
        if (EntityCopyService.isVisited(originalEntity)) return null

        EntityCopyService.markVisited(originalEntity)

        val prefix = originalEntity.title?.ifEmpty { null } ?: originalEntity.address
        val copy = HostWithTagsModel(prefix + " Copy", originalEntity.address).apply {
            vaultKeyId = originalEntity.vaultKeyId
            // The original's credentials mode is carried over only into a non-personal target
            // vault.
            if (originalEntity.credentialsMode != null && !targetVaultKeyId.isPersonal()) {
                credentialsMode = originalEntity.credentialsMode
            }
            backspaceType = originalEntity.backspaceType
            osModelType = originalEntity.osModelType
            idInDatabase = DbWriter.assignId(this)
        }

        // Registered with the id just assigned and before configs and tags are copied, so registry
        // lookups for this original during those steps resolve to this copy.
        EntityCopyService.currentRegistry.registerCopy(originalEntity, copy)

        copyTelnetConfig(originalEntity.credentialsMode, originalEntity.telnetConfigId, copy, targetVaultKeyId)
        copySshConfig(originalEntity.credentialsMode, originalEntity.sshConfigId, copy, targetVaultKeyId)
        copy.tags = loadTags(originalEntity.idInDatabase)

        DbWriter.assignId(copy)

        return copy
    }

    /**
     * Standalone duplicate using the same title rule as copy(); it carries only address, backspace
     * type and OS type, with no vault key, credentials mode, configs, tags or visited/registry
     * bookkeeping.
     */
    fun duplicateHost(originalHost: HostWithTagsModel): HostWithTagsModel {
        val prefix = originalHost.title?.ifEmpty { null } ?: originalHost.address
        return HostWithTagsModel(prefix + " Copy", originalHost.address).apply {
            backspaceType = originalHost.backspaceType
            osModelType = originalHost.osModelType
            idInDatabase = DbWriter.assignId(this)
        }
    }

    private fun copyTelnetConfig(
        hostCredentialsMode: String?,
        telnetConfigId: Long?,
        targetHost: HostDBModel,
        targetVaultKeyId: VaultKeyId
    ) {
        val configId = telnetConfigId ?: return
        // This is still the original's vault key, because copy() assigned it from the original, so
        // the transition compares the original vault with the target. Outside the
        // shared-to-personal case, a copy without a credentials mode falls back to
        // targetCredentialsMode.
        val sourceVaultKeyId = targetHost.vaultKeyId
        // Moving from a shared vault to a personal one keeps the original host's credentials mode
        val credentialsMode = when (SharingModeChecker.getSharingTransition(sourceVaultKeyId, targetVaultKeyId)) {
            "FromSharedToPersonal" -> hostCredentialsMode ?: "no_credentials_sharing"
            else -> targetHost.credentialsMode ?: targetCredentialsMode
        }
        val config = entityGraphHelper.findTelnetConfig(configId) ?: return
        val copiedConfig = TelnetConfigCopier(entityGraphHelper, credentialsMode).copy(config, targetVaultKeyId)
        // Becomes null when TelnetConfigCopier returns null; a config id with no stored config
        // leaves it untouched.
        targetHost.telnetConfigId = copiedConfig?.idInDatabase
    }

    private fun copySshConfig(
        hostCredentialsMode: String?,
        sshConfigId: Long?,
        targetHost: HostDBModel,
        targetVaultKeyId: VaultKeyId
    ) {
        val configId = sshConfigId ?: return
        val sourceVaultKeyId = targetHost.vaultKeyId
        // Moving from a shared vault to a personal one keeps the original host's credentials mode
        val credentialsMode = when (SharingModeChecker.getSharingTransition(sourceVaultKeyId, targetVaultKeyId)) {
            "FromSharedToPersonal" -> hostCredentialsMode ?: "no_credentials_sharing"
            else -> targetHost.credentialsMode ?: targetCredentialsMode
        }
        val config = entityGraphHelper.findSshConfig(configId) ?: return
        // Same mode choice as for Telnet; sshConfigId becomes null when SshConfigCopier returns
        // null.
        val copiedConfig = SshConfigCopier(entityGraphHelper, credentialsMode).copy(config, targetVaultKeyId)
        targetHost.sshConfigId = copiedConfig?.idInDatabase
    }

    private fun loadTags(hostId: Long) = entityGraphHelper.findTags(hostId)
}
