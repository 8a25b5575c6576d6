/*
 * Decides, for each entity of a vault graph being transferred, whether it must be collected for
 * further handling, and holds the helpers both resolver strategies share. collectEntitiesToResolve
 * walks every entity layer of the source graph, asks a ConflictsResolver about each entity, and
 * keeps those for which resolve returns true. ConflictsResolver picks CopyConflictsResolver when
 * its method is "Copy" and DefaultConflictsResolver otherwise, passing along the method used for
 * rule conflicts. The companion's CopiesRegistry is shared state: it goes into every resolve call
 * and is cleared only after the whole walk, so copies recorded for one entity are visible while
 * later entities are checked.
 */
package galnetor

import app.vault.copy.CopiesRegistry
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import vaultgraph.VaultGraph

/**
 * Holds the two method strings for one transfer; a fresh strategy object is built on every resolve
 * call, so nothing carries over between calls except through the registry passed in.
 */
class ConflictsResolver(
    private val resolveMethod: String,
    private val pfConflictsResolveMethod: String,
) {

    fun resolve(
        entityToCheck: SyncableModel,
        graph: VaultGraph,
        conflictsGraph: PendingChangesTracker,
        targetVaultKeyId: VaultKeyId,
        credentialsSharingMode: String,
        copiesRegistry: CopiesRegistry,
    ): Boolean {
        // Any value other than exactly "Copy" falls to the default strategy; note that the
        // strategies take conflictsGraph before graph, the reverse of this method's parameters.
        return if (resolveMethod == "Copy")
            CopyConflictsResolver(pfConflictsResolveMethod, copiesRegistry)
                .resolve(entityToCheck, conflictsGraph, graph, targetVaultKeyId, credentialsSharingMode)
        else
            DefaultConflictsResolver(pfConflictsResolveMethod)
                .resolve(entityToCheck, conflictsGraph, graph, targetVaultKeyId, credentialsSharingMode)
    }

    companion object {
        /**
         * Registry of copies made during one collection pass; detachEntity and
         * applyConfigIdentityCredentials read it directly instead of taking it as a parameter.
         */
        private val defaultCopiesRegistry = CopiesRegistry

        fun collectEntitiesToResolve(
            sourceGraph: VaultGraph,
            conflictsGraph: PendingChangesTracker,
            conflictsResolver: ConflictsResolver,
            targetVaultKeyId: VaultKeyId,
            credentialsSharingMode: String,
        ): ArrayList<SyncableModel> {
            val entitiesToResolve = ArrayList<SyncableModel>()
            val layers = sourceGraph.getEntityLayers()

            for (layer in layers) {
                // Each layer is cast without a check, so a layer that is not an ArrayList throws
                // ClassCastException here.
                val modelsList = layer as ArrayList<*>

                for (entityToCheck in modelsList) {
                    // The cast stands alone so the smart cast covers the rest of the loop body; an
                    // element that is not a SyncableModel throws.
                    entityToCheck as SyncableModel
                    val resolve = conflictsResolver.resolve(entityToCheck, sourceGraph, conflictsGraph, targetVaultKeyId, credentialsSharingMode, defaultCopiesRegistry)
                    if (resolve) {
                        entitiesToResolve.add(entityToCheck)
                    }
                }
            }
            // Clearing after the pass gives the next collection an empty registry; if a resolve
            // call throws, this line is not reached and earlier entries remain.
            defaultCopiesRegistry.clear()
            return entitiesToResolve
        }

        /**
         * No-op for the types detachEntity lists as needing no work, so they end the when without
         * reaching the throwing else branch.
         */
        private fun skip() {}

        /**
         * Same concrete class and same database id, so separately loaded objects of one type
         * match, while equal ids from different model types do not.
         */
        fun isSameEntity(entityToCheck: SyncableModel, baseEntity: SyncableModel) =
            entityToCheck.javaClass == baseEntity.javaClass && entityToCheck.idInDatabase == baseEntity.idInDatabase

        /**
         * An entity is resolved for a move when it is the moved root itself: the user chose to
         * move it, so its own outside links are no conflict to show.
         */
        fun isResolved(entity: SyncableModel, root: SyncableModel?): Boolean =
            root != null && isSameEntity(entity, root)

        fun resolve(entity: SyncableModel, root: SyncableModel?): Boolean = isResolved(entity, root)

        fun isConfigIdentity(entity: SyncableModel): Boolean =
            entity is SshConfigIdentityDBModel || entity is TelnetConfigIdentityDBModel

        fun isSharedConfigIdentity(entity: SyncableModel): Boolean =
            entity is SharedSshConfigIdentityDBModel || entity is SharedTelnetConfigIdentityDBModel

        // Entity types without outgoing references need no detaching
        fun detachEntity(entity: SyncableModel, graph: VaultGraph) {
            // Any type not listed reaches else and throws, so each new syncable type must get a
            // branch here, even if it only calls skip.
            when (entity) {
                is SshKeyDBModel -> SshKeyReferenceUpdate(entity, graph).relinkIdentities()
                is SnippetDBModel -> SnippetRelinker(entity, graph).detachMissingPackage()
                is IdentityDBModel -> IdentityDependentsMover(entity, graph).execute()
                is GroupDBModel -> GroupDetacher(entity, graph).detachParentGroup()
                is HostDBModel -> HostDetacher(entity, graph).detach()
                is SnippetPackageDBModel -> skip()
                is ProxyDBModel -> ProxyIdentityRelinker(entity, defaultCopiesRegistry).execute()
                is RuleDBModel -> skip()
                is SshRemoteConfigDBModel -> skip()
                is TelnetRemoteConfigDBModel -> skip()
                is ChainHostsDBModel -> skip()
                is SshConfigIdentityDBModel -> skip()
                is TelnetConfigIdentityDBModel -> skip()
                is SharedSshConfigIdentityDBModel -> skip()
                is SharedTelnetConfigIdentityDBModel -> skip()
                is KnownHostsDBModel -> skip()
                is SnippetHostDBModel -> skip()
                is SshCertificateDBModel -> skip()
                else -> throw IllegalStateException("Can't find detacher for entity:  ${entity::class.java}")
            }
        }

        /**
         * Callers must first check isConfigIdentity or isSharedConfigIdentity; any other type
         * fails with error(). The copier for the entity's type runs with the shared registry.
         */
        fun applyConfigIdentityCredentials(
            entityToCheck: SyncableModel,
            graph: VaultGraph,
            targetVaultKeyId: VaultKeyId,
        ) {
            when (entityToCheck) {
                is SshConfigIdentityDBModel -> SshConfigIdentityCopy(entityToCheck, graph, targetVaultKeyId, defaultCopiesRegistry).execute()
                is TelnetConfigIdentityDBModel -> TelnetConfigIdentityCopy(entityToCheck, graph, targetVaultKeyId, defaultCopiesRegistry).execute()
                is SharedSshConfigIdentityDBModel -> SharedSshConfigIdentityCopier(entityToCheck, graph, targetVaultKeyId, defaultCopiesRegistry).execute()
                is SharedTelnetConfigIdentityDBModel -> SharedTelnetConfigIdentityCopier(entityToCheck, graph, targetVaultKeyId, defaultCopiesRegistry).execute()
                else -> error("Only ConfigIdentity entities could be here")
            }
        }
    }
}
