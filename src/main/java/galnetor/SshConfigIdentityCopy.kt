/*
 * Copies one SSH config–identity link into a target vault when the link moves from a personal
 * vault to a shared one. copy() checks that direction and that the link is still in the
 * VaultGraph. copyToVault then builds the copy, repoints it to the copied config and identity
 * found in CopiesRegistry, saves it and may delete the source link. Each remap falls back to the
 * original id when the registry holds no copy.
 */
package galnetor

import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyIdUtils
import app.vault.copy.CopiesRegistry
import app.vault.copy.SshConfigIdentityCopyFactory
import storage.DbWriter
import storage.ModelDeleter
import vaultgraph.VaultGraph

internal class SshConfigIdentityCopy(
        private val entityToCopy: SshConfigIdentityDBModel,
        private val graph: VaultGraph,
        private val targetVaultKeyId: VaultKeyId,
        private val copiesRegistry: CopiesRegistry
) : VaultTransferChecker() {

    private fun copyToVault(model: SshConfigIdentityDBModel, targetVaultKeyId: VaultKeyId) {
        val copyFactory = SshConfigIdentityCopyFactory()
        val copy = copyFactory.create(model, targetVaultKeyId)

        // Set vault parameters
        copy.setVaultKeyId(targetVaultKeyId)
        // A personal target yields an unshared copy; any other target marks the copy as shared.
        copy.setShared(!VaultKeyIdUtils.isPersonal(targetVaultKeyId))

        // Update references
        copy.setSshConfigId(remapSshConfigId(model.sshConfigId))
        copy.setIdentityId(remapIdentityId(model.identityId))

        // Save to database
        DbWriter.save(copy)

        // Cleanup if needed
        val config = repository.getSshRemoteConfigById(model.sshConfigId)
        // When hasCopies returns false for the source config, the original link is deleted after
        // the copy has been saved.
        if (!hasSshConfigCopies(config, copiesRegistry)) {
            ModelDeleter.delete(model)
        }
    }

    private fun remapIdentityId(identityId: Long): Long {
        val newIdentityId = copiesRegistry.findCopy(identityId, IdentityDBModel::class.java)
        // For example, if findCopy returns 12 for identity 5, then 12 becomes the new id; a null
        // result keeps 5.
        return newIdentityId ?: identityId
    }

    private fun remapSshConfigId(sshConfigId: Long): Long {
        val newSshConfigId = copiesRegistry.findCopy(sshConfigId, SshRemoteConfigDBModel::class.java)
        return newSshConfigId ?: sshConfigId
    }

    override fun copy() {
        val sourceKeyId = entityToCopy.vaultKeyId

        if (!isFromPersonalToShared(sourceKeyId, targetVaultKeyId)) {
            return
        }

        // Skip the entity when it is no longer part of the graph
        graph.sshConfigIdentities.stream()
                .filter { it.idInDatabase == entityToCopy.idInDatabase }
                .findFirst().orElse(null)
                ?: return

        // Create and save copy
        copyToVault(entityToCopy, targetVaultKeyId)
    }
}
