/*
 * Cuts a host loose from things outside its transfer graph. detach first drops the host's group
 * link when that group is outside the graph and in a vault other than the target. It then deletes
 * snippet-host links that are not in the graph. Finally it strips the host from chains outside the
 * graph within the root entity's vault. The group step writes the host itself; the later steps
 * write or delete the link records.
 */
package galnetor

import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import app.helpers.ChainHostsConverter
import storage.DbWriter
import storage.ModelDeleter
import vaultgraph.VaultGraph

class HostDetacher(
    private val entity: HostDBModel,
    private val graph: VaultGraph
) : LinkDetacher() {

    fun detach() {
        val groupId = entity.groupId

        if (groupId != null) {

            // A group in the graph, a group that cannot be loaded, or one already in the target
            // vault all leave the link as it is.
            if (
                graph.groups
                    .map { group -> group.idInDatabase }
                    .contains(groupId)
            ) {
                // Group is in the same transfer graph → keep link

            } else if (
                isGroupInOtherVault(graph, groupId)
            ) {
                // Group belongs to another vault → detach

                entity.groupId = null
                entity.status = SyncableModel.STATUS_CHANGED

                DbWriter.update(entity)
            }
        }

        unlinkSnippetHosts(entity)

        unlinkChainHostsInVault()
    }

    private fun isGroupInOtherVault(
        graph: VaultGraph,
        groupId: Long?
    ): Boolean = groupId?.let { id ->
        repository
            .findGroup(id)?.let { group ->
                group.vaultKeyId != graph.targetVaultKeyId
            } ?: false
    } ?: false

    private fun unlinkSnippetHosts(host: HostDBModel) {
        // The graph's snippet-host ids are rebuilt for every candidate; links found in the graph
        // are kept and the rest are deleted.
        val unlinkHostWithSnippet = repository.findSnippetHosts(host.idInDatabase)
            .filter { snippetHost ->
                !graph.snippetHosts
                    .map { it.idInDatabase }
                    .contains(snippetHost.idInDatabase)
            }

        for (snippetHost in unlinkHostWithSnippet) {
            ModelDeleter.delete(snippetHost)
        }
    }

    fun unlinkChainHostsInVault() {
        // Chains are looked up in the vault of the graph's root entity, not in the target vault.
        val vaultKeyId = graph.rootEntity.vaultKeyId

        unlinkChainHosts(
            entity,
            vaultKeyId
        )
    }

    private fun unlinkChainHosts(host: HostDBModel, vaultKeyId: VaultKeyId) {
        // Chains referencing the host that are not part of the graph
        val outsideChains = repository
            .findChainHosts(
                host.idInDatabase,
                vaultKeyId
            )
            .filter { chain ->
                !graph.chainHosts
                    .map { it.idInDatabase }
                    .contains(chain.idInDatabase)
            }


        for (chain in outsideChains) {
            // Removes every occurrence of the host id; for example, ids 3, 8, 3 with host 3 leave
            // 8 and the chain is rewritten, while a chain holding only 3 becomes empty and is
            // deleted.
            val cleared = ChainHostsConverter
                .convertStringToArrayListOfIds(chain.chainigHosts)
                .filter { it != host.idInDatabase }
            val remainingIds = cleared.toList()

            if (remainingIds.isEmpty()) {
                // if chain is empty delete it
                ModelDeleter.delete(chain)
            } else {
                // if chain is not empty modify it
                chain.chainigHosts = ChainHostsConverter.convertArrayListOfIdsToString(
                    ArrayList(
                        remainingIds
                    )
                )

                DbWriter.update(chain)
            }
        }
    }
}
