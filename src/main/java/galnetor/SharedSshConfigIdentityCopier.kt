/*
 * Turns a shared SSH config identity link into a link in a personal vault. Nothing happens unless
 * the move is from shared to personal and the link is present in the graph's shared list.
 * copyToVault then writes a new link whose ids are mapped through copiesRegistry. It removes the
 * shared link unless that link's config is itself a copy.
 */
package galnetor

import app.vault.copy.CopiesRegistry
import app.vault.copy.SshConfigIdentityCopyFactory
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.isPersonal
import vaultgraph.VaultGraph
import storage.DbWriter
import storage.ModelDeleter

class SharedSshConfigIdentityCopier(
    private val entityToCopy: SharedSshConfigIdentityDBModel,
    private val graph: VaultGraph,
    private val targetVaultKeyId: VaultKeyId,
    private val copiesRegistry: CopiesRegistry,
) : VaultTransferChecker() {

    override fun execute() {
        val currentVaultKeyId = entityToCopy.vaultKeyId
        if (!isFromSharedToPersonal(currentVaultKeyId, targetVaultKeyId)) {
            return
        }

        // The link must be part of the graph being moved. A link that is not found ends execute
        // with no change.
        graph.sharedSshConfigIdentities().firstOrNull {
            it.idInDatabase == entityToCopy.idInDatabase
        } ?: return

        copyToVault(entityToCopy, targetVaultKeyId)
    }

    private fun copyToVault(join: SharedSshConfigIdentityDBModel, newVaultKeyId: VaultKeyId) {
        val existing = repository.sshConfigIdentityLinks(join.identityId, join.sshConfigId)
        // An existing link for the same identity and config pair stops the copy, so no duplicate
        // link is written.
        if (existing.isNotEmpty()) {
            return
        }

        val copy = SshConfigIdentityCopyFactory().create(join)
        copy.vaultKeyId = newVaultKeyId
        copy.shared = !newVaultKeyId.isPersonal()
        // Ids without a registered copy stay unchanged. For example, config 5 copied as 9 and
        // identity 3 without a copy give a link from 9 to 3.
        copy.sshConfigId = mapSshConfigId(join.sshConfigId)
        copy.identityId = mapIdentityId(join.identityId)
        DbWriter.save(copy)

        val config = repository.findSshConfig(join.sshConfigId)
        // The shared link is deleted only when its config is not a registered copy.
        if (!isCopy(config, copiesRegistry)) {
            ModelDeleter.delete(join)
        }
    }

    private fun mapSshConfigId(oldId: Long): Long {
        return copiesRegistry.findCopy(
            oldId,
            com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel::class.java
        ) ?: oldId
    }

    private fun mapIdentityId(oldId: Long): Long {
        return copiesRegistry.findCopy(
            oldId,
            IdentityDBModel::class.java
        ) ?: oldId
    }
}
