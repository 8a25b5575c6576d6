/*
 * Cuts links between a reason entity and dependent entities that sit outside a transfer graph, or
 * deletes those dependents instead. Both public paths first drop every candidate whose id appears
 * in the graph. One path then clears one foreign key per remaining dependent and writes it back;
 * the other deletes each remaining dependent. Which field is cleared depends on the dependent's
 * type, and each type accepts only one kind of reason.
 */
package galnetor

import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import storage.DbWriter
import storage.ModelDeleter
import vaultgraph.EntityGraphHelper

abstract class LinkDetacher {

    protected val repository: EntityGraphHelper = EntityGraphHelper()

    /** The detacher's own work, for those run as one step. */
    open fun execute() {}

    /** Drops a link to a parent left out of the graph, then detaches as execute does. */
    open fun detachMissingPackage() {}

    open fun detachFromReason(
        reasonEntity: SyncableModel,
        allEntitiesToCheck: List<SyncableModel>,
        entitiesInGraph: ArrayList<SyncableModel>
    ) {
        // Links are cleared on every remaining entity before any is written, so if a type check
        // throws partway, nothing has been written yet, though earlier entities are already
        // changed in memory.
        val detached = excludeGraphEntities(
            allEntitiesToCheck,
            entitiesInGraph
        )

        detachLinks(reasonEntity, detached)
        updateAll(detached)
    }

    open fun deleteOutsideGraph(
        allEntitiesToCheck: List<SyncableModel>,
        entitiesInGraph: ArrayList<SyncableModel>
    ) {
        // Entities present in the graph survive; for example, candidates with ids 1, 2 and 3
        // against a graph holding id 2 cause 1 and 3 to be deleted.
        deleteAll(excludeGraphEntities(allEntitiesToCheck, entitiesInGraph))
    }

    private fun excludeGraphEntities(
        allEntitiesToCheck: List<SyncableModel>,
        entitiesInGraph: ArrayList<SyncableModel>
    ): List<SyncableModel> {
        // Matching is by model type and idInDatabase, since the graph holds rows of several
        // tables; the set gives constant-time lookups instead of scanning the graph for each
        // candidate.
        val graphIds = entitiesInGraph.map { it.javaClass to it.idInDatabase }.toSet()

        return allEntitiesToCheck.filter { candidate ->
            (candidate.javaClass to candidate.idInDatabase) !in graphIds
        }
    }

    private fun deleteAll(entitiesToDetach: List<SyncableModel>) {
        for (entity in entitiesToDetach) {
            ModelDeleter.delete(entity)
        }
    }

    private fun detachLinks(reason: SyncableModel, entitiesToDetach: List<SyncableModel>) {
        for (entity in entitiesToDetach) {
            // Each dependent type maps to one link field; any other type throws and stops the
            // loop.
            when (entity) {
                is SshRemoteConfigDBModel -> {
                    resetStartupSnippetLink(entity, reason)
                }

                is SnippetDBModel -> {
                    resetSnippetLink(entity, reason)
                }

                is IdentityDBModel -> {
                    resetIdentityLink(entity, reason)
                }

                is ProxyDBModel -> {
                    resetProxyLink(entity, reason)
                }

                else -> {
                    error(
                        "Can't find detacher for entity" +
                                entity::class.java
                    )
                }
            }
        }
    }

    private fun resetStartupSnippetLink(
        config: SshRemoteConfigDBModel,
        reason: SyncableModel
    ) {
        // Accepted pairs are config with snippet, snippet with snippet package, identity with SSH
        // key and proxy with identity; any mismatch throws before the field is touched.
        if (reason !is SnippetDBModel) {
            error(
                "Can't reset links in:  " +
                        "$config  for  $reason"
            )
        }

        // Status is set to STATUS_CHANGED together with the cleared field, the same way for all
        // four link kinds.
        config.startupSnippetId = null
        config.status = SyncableModel.STATUS_CHANGED
    }

    private fun resetSnippetLink(
        snippet: SnippetDBModel,
        reason: SyncableModel
    ) {
        if (reason !is SnippetPackageDBModel) {
            error(
                "Can't reset links in:  " +
                        "$snippet  for  $reason"
            )
        }

        snippet.packageId = null
        snippet.status = SyncableModel.STATUS_CHANGED
    }

    private fun resetIdentityLink(
        identity: IdentityDBModel,
        reason: SyncableModel
    ) {
        if (reason !is SshKeyDBModel) {
            error(
                "Can't reset links in:  " +
                        "$identity  for  $reason"
            )
        }

        identity.sshKeyId = null
        identity.status = SyncableModel.STATUS_CHANGED
    }

    private fun resetProxyLink(
        proxy: ProxyDBModel,
        reason: SyncableModel
    ) {
        if (reason !is IdentityDBModel) {
            error(
                "Can't reset links in:  " +
                        "$proxy  for  $reason"
            )
        }

        proxy.identityId = null
        proxy.status = SyncableModel.STATUS_CHANGED
    }

    /**
     * Writes each entity separately, in list order.
     */
    private fun updateAll(entitiesToDetach: List<SyncableModel>) {
        for (entity in entitiesToDetach) {
            DbWriter.update(entity)
        }
    }

    companion object
}
