/*
 * Copies a host into a target vault and points graph entities that referenced the original at the
 * copy. copyToVault duplicates the host, then sets its vault, shared flag and credentials mode,
 * and writes it. It then registers the original-to-copy pair in CopiesRegistry, and only after
 * that rewrites the graph's rules and chain hosts.
 */
package galnetor

import com.server.auditor.ssh.client.models.vaults.HostWithTagsModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyIdUtils
import app.helpers.ChainHostsConverter
import app.vault.copy.HostCopier as AppHostCopier
import app.vault.copy.CopiesRegistry
import storage.DbWriter
import vaultgraph.VaultGraph

class HostCopier(
    private val hostCopyFactory: AppHostCopier = AppHostCopier(),
    private val originalHost: HostWithTagsModel,
    private val copiesRegistry: CopiesRegistry,
    private val targetVaultKeyId: VaultKeyId,
    private val credentialsMode: String?,
    private val graph: VaultGraph
) : VaultTransferChecker() {

    fun copyToVault() {
        val newHost = hostCopyFactory.duplicateHost(originalHost)

        newHost.apply {
            this.vaultKeyId = targetVaultKeyId
            // A personal target gives an unshared host with no credentials mode; any other target
            // gives a shared host carrying the mode passed in.
            this.isShared = !VaultKeyIdUtils.isPersonal(targetVaultKeyId)
            this.credentialsMode = if (VaultKeyIdUtils.isPersonal(targetVaultKeyId)) {
                null
            } else {
                // The label is needed because inside apply the bare name would refer to the new
                // host's own property.
                this@HostCopier.credentialsMode
            }
        }

        DbWriter.update(newHost)

        copiesRegistry.registerCopy(
            originalHost,
            newHost
        )

        // Only rules and chain hosts held in the graph are repointed; references elsewhere keep
        // the original host id.
        repointReferences(newHost)
    }

    private fun repointReferences(hostCopy: HostWithTagsModel) {
        repointRules(hostCopy.idInDatabase)
        repointChainHosts(hostCopy.idInDatabase)
    }

    private fun repointRules(copyHostId: Long) {
        for (rule in graph.rules) {
            if (rule.hostId == originalHost.idInDatabase) {
                rule.hostId = copyHostId
                DbWriter.update(rule)
            }
        }
    }

    private fun repointChainHosts(copyHostId: Long) {
        for (entry in graph.chainHosts) {
            // The non-null assertion throws if the stored string parses to null. Every entry is
            // rewritten and written even when it holds no reference to the original; for example,
            // ids 4 and 9 with original 9 and copy 12 become 4 and 12.
            val updated = ChainHostsConverter
                .convertStringToArrayListOfIds(entry.chainigHosts)!!
                .mapTo(ArrayList<Long?>()) {
                    if (originalHost.idInDatabase == it) {
                        copyHostId
                    } else {
                        it
                    }
                }

            entry.chainigHosts = ChainHostsConverter.convertArrayListOfIdsToString(updated)
            DbWriter.update(entry)
        }
    }
}
