/*
 * Tracks vault entities that have pending dependent changes and answers whether each one still has
 * an unresolved change. Nine maps, each keyed by an SSH key, snippet, identity or host and holding
 * AffectedEntities, come in through the constructor. They are kept as the same instances, so
 * callers who passed them in and callers of the getters share live state with the tracker.
 * discardChange flips an entry to resolved, and hasPendingChange then sees that. collectChanges
 * checks every tracked key against the VaultGraph root, drops those ConflictsResolver resolves,
 * and gathers the rest into a VaultEntitySets, with hosts sorted by database id.
 */
package galnetor

import app.helpers.ChainHostsConverter
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import com.server.auditor.ssh.client.models.vaults.HostWithTagsModel
import vaultgraph.EntityGraphHelper
import vaultgraph.VaultGraph

class PendingChangesTracker(
    sshKeysAndIdentities: HashMap<SshKeyDBModel, AffectedEntities> = hashMapOf(),
    snippetsAndSshConfigs: HashMap<SnippetDBModel, AffectedEntities> = hashMapOf(),
    identitiesAndProxies: HashMap<IdentityDBModel, AffectedEntities> = hashMapOf(),
    identitiesAndTelnetConfigIdentity: HashMap<IdentityDBModel, AffectedEntities> = hashMapOf(),
    identitiesAndSshConfigIdentity: HashMap<IdentityDBModel, AffectedEntities> = hashMapOf(),
    identitiesAndSharedTelnetConfigIdentity: HashMap<IdentityDBModel, AffectedEntities> = hashMapOf(),
    identitiesAndSharedSshConfigIdentity: HashMap<IdentityDBModel, AffectedEntities> = hashMapOf(),
    hostsAndPFRules: HashMap<HostWithTagsModel, AffectedEntities> = hashMapOf(),
    hostsAndChains: HashMap<HostWithTagsModel, AffectedEntities> = hashMapOf()
) {
    /**
     * Each field is the constructor argument itself, not a copy, so entries added through the
     * original map reference show up here. Callers read and fill the live maps, so removing or
     * adding entries through them changes what hasPendingChange, hasNoEntries and collectChanges
     * report.
     */
    val sshKeyEntries: HashMap<SshKeyDBModel, AffectedEntities> = sshKeysAndIdentities
    val snippetEntries: HashMap<SnippetDBModel, AffectedEntities> = snippetsAndSshConfigs
    val identityProxies: HashMap<IdentityDBModel, AffectedEntities> = identitiesAndProxies
    val identityTelnetConfigs: HashMap<IdentityDBModel, AffectedEntities> = identitiesAndTelnetConfigIdentity
    val identitySshConfigs: HashMap<IdentityDBModel, AffectedEntities> = identitiesAndSshConfigIdentity
    val sharedIdentityTelnetConfigs: HashMap<IdentityDBModel, AffectedEntities> = identitiesAndSharedTelnetConfigIdentity
    val sharedIdentitySshConfigs: HashMap<IdentityDBModel, AffectedEntities> = identitiesAndSharedSshConfigIdentity
    val hostRules: HashMap<HostWithTagsModel, AffectedEntities> = hostsAndPFRules
    val hostChains: HashMap<HostWithTagsModel, AffectedEntities> = hostsAndChains

    // A host's chains count as changed when a chained host is missing from the graph
    // or the tracked chains differ from the ones stored for the host
    private fun chainHostsChanged(host: HostWithTagsModel, entityGraph: VaultGraph): Boolean {
        // With no entry for the host, both checks below are skipped and the result is false.
        val entries = hostChains[host]

        // Each chain's chainigHosts value is parsed into host ids. An id whose lookup yields null
        // is skipped rather than counted as missing.
        entries?.affectedEntities?.forEach { chain ->
            ChainHostsConverter.parseHostIds((chain as ChainHostsDBModel).chainigHosts).forEach { hostId ->
                (EntityGraphHelper().findHostById(hostId))?.let { hostDBModel ->
                    val hostWithTags = VaultGraph.toHostWithTagsModel(hostDBModel)

                    // The first chained host that is not among the graph's hosts ends the method.
                    // For example, with chain ids 3 and 8 and host 8 absent from the graph, the
                    // result is true.
                    if (hostWithTags !in entityGraph.getHosts()) {
                        return true
                    }
                }
            }
        }

        hostChains[host]?.let {
            // Uses equals between the tracked affectedEntities and the chain hosts loaded fresh
            // for this host's idInDatabase and vaultKeyId.
            if (it.affectedEntities
                != EntityGraphHelper().getChainHosts(host.idInDatabase, host.vaultKeyId)) {
                return true
            }
        }
        return false
    }

    private fun hostChanged(host: HostWithTagsModel, entityGraph: VaultGraph): Boolean {
        // Comparing a nullable result with false means a host with no rule entry gives null, which
        // is not false, so only an existing unresolved entry counts.
        val rulesChanged = hostRules[host]?.resolved == false
        // A chain entry marked resolved through discardChange clears the chain check; otherwise it
        // reads graph membership and stored chains.
        val chainsChanged = hostChains[host]?.resolved != true && chainHostsChanged(host, entityGraph)

        return rulesChanged || chainsChanged
    }
    /**
     * Example: with packageId 7 and a root that is a SnippetPackageDBModel with idInDatabase 7,
     * the result is true. Any other root type or id gives false.
     */
    private fun isInSnippetPackage(packageId: Long?, entityGraph: VaultGraph): Boolean {
        if (packageId == null) return false

        return entityGraph.getRootEntity() is SnippetPackageDBModel
                && entityGraph.getRootEntity().idInDatabase == packageId
    }

    /**
     * Pending means tracked and not yet resolved. Untracked entities and unlisted types return
     * false. An identity is pending if any one of its five maps holds an unresolved entry.
     */
    fun hasPendingChange(entity: SyncableModel, entityGraph: VaultGraph): Boolean {
        return when(entity) {
            is SshKeyDBModel -> sshKeyEntries[entity]?.resolved == false
            is SnippetDBModel -> snippetEntries[entity]?.resolved == false
            is HostWithTagsModel -> hostChanged(entity, entityGraph)
            is IdentityDBModel -> identityProxies[entity]?.resolved == false ||
                    identityTelnetConfigs[entity]?.resolved == false ||
                    sharedIdentityTelnetConfigs[entity]?.resolved  == false||
                    sharedIdentitySshConfigs[entity]?.resolved  == false ||
                    identitySshConfigs[entity]?.resolved == false
            else -> false
        }
    }

    /**
     * Checks key presence only, so a host whose rule entry is already resolved still returns true.
     */
    fun hasHostRule(host: HostWithTagsModel): Boolean {
        return host in hostRules
    }
    /**
     * Resolved entries remain in their maps, so discarding every change never makes this return
     * true.
     */
    fun hasNoEntries(): Boolean {
        val hashMaps = listOf(
            sshKeyEntries, snippetEntries,
            identityProxies, identityTelnetConfigs,
            identitySshConfigs, sharedIdentityTelnetConfigs,
            sharedIdentitySshConfigs, hostRules, hostChains
        )

        return hashMaps.all { it.isEmpty() }
    }

    /**
     * For hosts and identities, the type of rule picks which map is updated. A null or unmatched
     * rule changes nothing, and so does an entity that is not tracked.
     */
    fun discardChange(entity: SyncableModel, rule: SyncableModel? = null) {
        when(entity) {
            is SshKeyDBModel -> {
                if(entity in sshKeyEntries.keys) {
                    sshKeyEntries[entity]?.markResolved()
                }
            }
            is SnippetDBModel -> {
                if(entity in snippetEntries.keys) {
                    snippetEntries[entity]?.markResolved()
                }
            }
            is HostWithTagsModel -> {
                when(rule) {
                    is RuleDBModel -> {
                        if(entity in hostRules.keys) {
                            hostRules[entity]?.markResolved()
                        }
                    }
                    is ChainHostsDBModel -> {
                        if (entity in hostChains.keys) {
                            hostChains[entity]?.markResolved()
                        }
                    }
                }
            }
            is IdentityDBModel -> {
                when(rule) {
                    is ProxyDBModel -> {
                        if(entity in identityProxies.keys) {
                            identityProxies[entity]?.markResolved()
                        }
                    }
                    is TelnetRemoteConfigDBModel -> {
                        if(entity in identityTelnetConfigs.keys){
                            identityTelnetConfigs[entity]?.markResolved()
                        }
                        sharedIdentityTelnetConfigs[entity]?.markResolved()
                    }
                    is SshRemoteConfigDBModel -> {
                        // The plain and the shared links of the config kind are both cleared.
                        if(entity in identitySshConfigs.keys) {
                            identitySshConfigs[entity]?.markResolved()
                        }
                        sharedIdentitySshConfigs[entity]?.markResolved()
                    }
                }
            }
        }
    }

    /**
     * Keys are gathered whether or not their entry is resolved. Only ConflictsResolver decides
     * what is skipped.
     */
    fun collectChanges(entityGraph: VaultGraph): VaultEntitySets {
        val entitySets = VaultEntitySets()

        sshKeyEntries.keys
            .forEach {
                // A true result from resolve skips this key.
                if(ConflictsResolver.resolve(it, entityGraph.getRootEntity())) return@forEach
                entitySets.keys.add(it)
            }
        snippetEntries.keys
            .forEach {
                // The conflict check runs before the snippet-package check, so both must pass for
                // a snippet to be added.
                if(ConflictsResolver.resolve(it, entityGraph.getRootEntity())) return@forEach
                //skip snippets that belong to the graph's snippet package
                if(isInSnippetPackage(it.packageId, entityGraph)) return@forEach
                entitySets.snippets.add(it)
            }

        // An identity tracked in several maps reaches the add call once for each map, so the
        // identities collection decides whether repeats are kept.
        identityProxies.keys
            .forEach {
                if(ConflictsResolver.resolve(it, entityGraph.getRootEntity())) return@forEach
                entitySets.identities.add(it)
            }

        identitySshConfigs.keys.forEach {
            if(ConflictsResolver.resolve(it, entityGraph.getRootEntity())) return@forEach
            entitySets.identities.add(it)
        }

        identityTelnetConfigs.keys.forEach {
            if(ConflictsResolver.resolve(it, entityGraph.getRootEntity())) return@forEach
            entitySets.identities.add(it)
        }

        sharedIdentitySshConfigs.keys.forEach {
            if(ConflictsResolver.resolve(it, entityGraph.getRootEntity())) return@forEach
            entitySets.identities.add(it)
        }

        sharedIdentityTelnetConfigs.keys.forEach {
            if(ConflictsResolver.resolve(it, entityGraph.getRootEntity())) return@forEach
            entitySets.identities.add(it)
        }

        // Adds the affected rules themselves, not the hosts that own them, and checks each rule
        // against the root separately.
        hostRules.values.forEach {
            it.affectedEntities.forEach { rule ->
                rule as RuleDBModel
                if(ConflictsResolver.resolve(rule, entityGraph.getRootEntity())) return@forEach
                entitySets.rules.add(rule)
            }
        }

        // Only hostChains keys become hosts. Hosts that appear only in hostRules contribute just
        // their rules above.
        val hosts: MutableList<HostWithTagsModel> = ArrayList()
        hostChains.keys.forEach {
            if(ConflictsResolver.resolve(it, entityGraph.getRootEntity())) return@forEach
            hosts.add(it)
        }

        // Example: idInDatabase values 12, 5 and 9 end up as 5, 9, 12. A list of zero or one host
        // is already in order.
        if(hosts.size > 1) {
            hosts.sortWith(HostIdComparator())
        }
        entitySets.hosts.addAll(hosts)

        return entitySets
    }

    fun reset() {
    }

    /**
     * Declared over Any? but casts both arguments, so comparing anything other than
     * HostWithTagsModel throws ClassCastException.
     */
    class HostIdComparator : Comparator<Any?> {
        override fun compare(o1: Any?, o2: Any?): Int {
            val first = o1 as HostWithTagsModel
            val second = o2 as HostWithTagsModel

            // Orders hosts in ascending idInDatabase. For example, comparing 5 with 9 gives a
            // negative value, so host 5 comes first.
            return compareValues(
                first.idInDatabase,
                second.idInDatabase
            )
        }
    }
}
