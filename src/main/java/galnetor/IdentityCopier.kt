/*
 * Copies an identity into a target vault and, when asked, moves existing SSH and Telnet config
 * links over to the copy. execute saves the duplicate first so that it has a database id. It then
 * records the original-to-copy pair in copiesRegistry. Only after that can relinkConfigs point
 * join rows at the new id.
 */
package galnetor

import app.vault.copy.CopiesRegistry
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.isPersonal
import vaultgraph.VaultGraph
import storage.DbWriter

class IdentityCopier(
    private val identityCopyFactory: app.vault.copy.IdentityCopier = app.vault.copy.IdentityCopier(),
    private val originalIdentity: IdentityDBModel,
    private val graph: VaultGraph,
    private val targetVaultKeyId: VaultKeyId,
    private val copyDependents: Boolean = false,
    private val copiesRegistry: CopiesRegistry,
) : VaultTransferChecker() {

    override fun execute() {
        val copy = identityCopyFactory.duplicate(originalIdentity)
        copy.vaultKeyId = targetVaultKeyId
        // The copy is marked shared exactly when the target vault key is not personal.
        copy.shared = !copy.vaultKeyId.isPersonal()
        // The id returned by the save is kept on the copy, because relinkConfigs writes this id
        // into the join rows.
        copy.idInDatabase = DbWriter.save(copy)
        copiesRegistry.registerCopy(originalIdentity, copy)

        if (copyDependents) {
            // With copyDependents false, configs keep pointing at the original identity.
            relinkConfigs(copy)
        }
    }

    private fun relinkConfigs(copy: IdentityDBModel) {
        // Only joins whose config is not itself a registered copy and whose identity is the
        // original are repointed. For example, a Telnet join with identity 4 is set to the copy's
        // id, say 12, and then saved.
        graph.telnetConfigIdentities().forEach { join ->
            val telnet = repository.findTelnetConfig(join.telnetConfigId)
            if (!isCopy(telnet, copiesRegistry) && join.identityId == originalIdentity.idInDatabase) {
                join.identityId = copy.idInDatabase
                DbWriter.save(join)
            }
        }

        // The same rule applies to the SSH config joins.
        graph.sshConfigIdentities().forEach { join ->
            val ssh = repository.findSshConfig(join.sshConfigId)
            if (!isCopy(ssh, copiesRegistry) && join.identityId == originalIdentity.idInDatabase) {
                join.identityId = copy.idInDatabase
                DbWriter.save(join)
            }
        }
    }
}
