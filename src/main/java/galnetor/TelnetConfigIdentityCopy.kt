/*
 * Copies one Telnet config–identity link into a target vault when the link moves from a personal
 * vault to a shared one. copy() checks that direction and that the link is still in the
 * VaultGraph. copyToVault then builds the copy, repoints it to copies of the Telnet config and
 * identity found in CopiesRegistry, saves it and may delete the source link.
 */
package galnetor

import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyIdUtils
import app.vault.copy.CopiesRegistry
import app.vault.copy.TelnetConfigIdentityCopyFactory
import storage.DbWriter
import storage.ModelDeleter
import vaultgraph.VaultGraph

internal class TelnetConfigIdentityCopy(
        private val entityToCopy: TelnetConfigIdentityDBModel,
        private val graph: VaultGraph,
        private val targetVaultKeyId: VaultKeyId,
        private val copiesRegistry: CopiesRegistry
) : VaultTransferChecker() {

    private fun copyToVault(model: TelnetConfigIdentityDBModel, targetVaultKeyId: VaultKeyId) {
        val copyFactory = TelnetConfigIdentityCopyFactory()
        // When the factory returns null, nothing is saved and the source link is kept.
        val copy = copyFactory.create(model, targetVaultKeyId) ?: return

        // Set vault parameters
        copy.setVaultKeyId(targetVaultKeyId)
        // A personal target gives an unshared copy; any other target gives a shared one.
        copy.setShared(!VaultKeyIdUtils.isPersonal(targetVaultKeyId))

        // Update references
        copy.setTelnetConfigId(remapTelnetConfigId(model.telnetConfigId))
        copy.setIdentityId(remapIdentityId(model.identityId))

        // Save to database
        DbWriter.save(copy)

        // Cleanup if needed
        val config = repository.getTelnetRemoteConfigById(model.telnetConfigId)
        // The source link is deleted after the copy is saved, but only when hasCopies returns
        // false for the original Telnet config.
        if (!hasSshConfigCopies(config, copiesRegistry)) {
            ModelDeleter.delete(model)
        }
    }

    private fun remapIdentityId(identityId: Long): Long {
        val newIdentityId = copiesRegistry.findCopy(identityId, IdentityDBModel::class.java)
        return newIdentityId ?: identityId
    }

    private fun remapTelnetConfigId(telnetConfigId: Long): Long {
        // For example, a registered copy 40 for id 7 gives 40; with no copy, 7 is returned
        // unchanged.
        val newTelnetConfigId = copiesRegistry.findCopy(telnetConfigId, TelnetRemoteConfigDBModel::class.java)
        return newTelnetConfigId ?: telnetConfigId
    }

    override fun copy() {
        val sourceKeyId = entityToCopy.vaultKeyId

        if (!isFromPersonalToShared(sourceKeyId, targetVaultKeyId)) {
            return
        }

        // Skip the entity when it is no longer part of the graph
        graph.telnetConfigIdentities.stream()
                .filter { it.idInDatabase == entityToCopy.idInDatabase }
                .findFirst().orElse(null)
                ?: return

        // Create and save copy
        copyToVault(entityToCopy, targetVaultKeyId)
    }
}
