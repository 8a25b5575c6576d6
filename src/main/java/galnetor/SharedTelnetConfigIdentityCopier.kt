/*
 * Turns a shared Telnet config identity link into a link in a personal vault. Nothing happens
 * unless the move is from shared to personal and the link is present in the graph's shared Telnet
 * list. copyToVault writes a new link whose config and identity ids are mapped through
 * copiesRegistry. It removes the shared link unless that link's Telnet config is itself a copy.
 */
package galnetor

import app.vault.copy.CopiesRegistry
import app.vault.copy.TelnetConfigIdentityCopyFactory
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.isPersonal
import vaultgraph.VaultGraph
import storage.DbWriter
import storage.ModelDeleter

class SharedTelnetConfigIdentityCopier(
    private val entityToCopy: SharedTelnetConfigIdentityDBModel,
    private val graph: VaultGraph,
    private val targetVaultKeyId: VaultKeyId,
    private val copiesRegistry: CopiesRegistry,
) : VaultTransferChecker() {

    override fun execute() {
        val currentVaultKeyId = entityToCopy.vaultKeyId
        if (!isFromSharedToPersonal(currentVaultKeyId, targetVaultKeyId)) {
            return
        }

        // The link must be part of the graph being moved. A link that is missing from the graph
        // ends execute with no change.
        graph.sharedTelnetConfigIdentities().firstOrNull {
            it.idInDatabase == entityToCopy.idInDatabase
        } ?: return

        copyToVault(entityToCopy, targetVaultKeyId)
    }

    private fun copyToVault(join: SharedTelnetConfigIdentityDBModel, newVaultKeyId: VaultKeyId) {
        val existing = repository.telnetConfigIdentityLinks(join.identityId, join.telnetConfigId)
        // An existing link for the same identity and Telnet config pair stops the copy, so no
        // duplicate link is written.
        if (existing.isNotEmpty()) {
            return
        }

        val copy = TelnetConfigIdentityCopyFactory().create(join)
        copy.vaultKeyId = newVaultKeyId
        copy.shared = !newVaultKeyId.isPersonal()
        // Each id falls back to the original when nothing is registered. For example, Telnet
        // config 6 copied as 20 and identity 2 without a copy give a link from 20 to 2.
        copy.telnetConfigId = mapTelnetConfigId(join.telnetConfigId)
        copy.identityId = mapIdentityId(join.identityId)
        DbWriter.save(copy)

        val telnet = repository.findTelnetConfig(join.telnetConfigId)
        // The shared link is deleted only when its Telnet config is not a registered copy.
        if (!isCopy(telnet, copiesRegistry)) {
            ModelDeleter.delete(join)
        }
    }

    private fun mapTelnetConfigId(oldId: Long): Long {
        return copiesRegistry.findCopy(
            oldId,
            com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel::class.java
        ) ?: oldId
    }

    private fun mapIdentityId(oldId: Long): Long {
        return copiesRegistry.findCopy(
            oldId,
            com.server.auditor.ssh.client.database.models.IdentityDBModel::class.java
        ) ?: oldId
    }
}
