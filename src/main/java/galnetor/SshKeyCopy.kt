/*
 * Copies an SSH key into a target vault, then repoints identities that used the original key to
 * the new one. copy() saves the clone first so that it has a database id.
 * updateIdentityRelationWithSshKey then walks the graph's identities. An identity with a
 * registered copy has that copy updated, while an identity without one has its own row updated in
 * place.
 */
package galnetor

import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyIdUtils
import app.vault.copy.CopiesRegistry
import app.vault.copy.SshKeyCopier
import storage.DbWriter
import vaultgraph.VaultGraph

internal class SshKeyCopy(
        private val sshKeyCopyFactory: SshKeyCopier = SshKeyCopier(),
        private val originalKey: SshKeyDBModel,
        private val graph: VaultGraph,
        private val targetVaultKeyId: VaultKeyId,
        private val copiesRegistry: CopiesRegistry
) : VaultTransferChecker() {

    /**
     * Only identities whose sshKeyId equals the original key's id are changed; a registered copy
     * that cannot be loaded is skipped.
     */
    private fun updateIdentityRelationWithSshKey(copy: SshKeyDBModel) {
        for (identity in graph.identities) {
            val isIdentityCopiedInVault = isIdentityCopied(identity)

            if (isIdentityCopiedInVault) {
                val identityCopyId = copiesRegistry.findCopy(identity.idInDatabase,
                        IdentityDBModel::class.java)

                if (identityCopyId != null) {
                    val identityCopy = repository.getIdentityById(identityCopyId)

                    if (identityCopy != null && identityCopy.sshKeyId == originalKey.idInDatabase) {
                        identityCopy.sshKeyId = copy.idInDatabase
                        DbWriter.save(identityCopy)
                    }
                }
            } else {
                if (identity.sshKeyId == originalKey.idInDatabase) {
                    identity.sshKeyId = copy.idInDatabase
                    DbWriter.save(identity)
                }
            }
        }
    }

    private fun isIdentityCopied(identity: IdentityDBModel): Boolean {
        val identityCopyId = copiesRegistry.findCopy(identity.idInDatabase, IdentityDBModel::class.java)
        return identityCopyId != null
    }

    override fun copy() {
        val copy = sshKeyCopyFactory.copy(originalKey)
        copy.vaultKeyId = targetVaultKeyId
        copy.setShared(!VaultKeyIdUtils.isPersonal(targetVaultKeyId))
        // The id returned by save is stored on the copy, because the identity updates write it as
        // the new sshKeyId.
        copy.idInDatabase = DbWriter.save(copy)

        updateIdentityRelationWithSshKey(copy)
    }
}
