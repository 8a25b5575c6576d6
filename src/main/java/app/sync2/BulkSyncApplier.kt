/*
 * Copies server-side update timestamps from one bulk sync payload onto matching rows in the local
 * database, one entity kind at a time. The single public suspend method moves to the IO dispatcher
 * and calls a private helper for each list in the payload. Every helper works the same way: look
 * up the local model by the entry's remote id, skip it if absent, set its updatedAtTime from the
 * entry, and save it back by its local database id. The class keeps no state beyond its injected
 * adapters, so calls share nothing but the database.
 */
package app.sync2

import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostFullData
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData
import com.server.auditor.ssh.client.synchronization.api.models.snippet.snippetPackage.PackageFullData
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.certificates.SshCertificateFullData
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Takes one adapter for each entity kind in the payload, plus the dispatcher that all database
 * work runs on.
 */
class BulkSyncApplier(
    private val groupAdapter: GroupDBAdapter,
    private val sshConfigAdapter: SshConfigDBAdapter,
    private val telnetConfigAdapter: TelnetConfigDBAdapter,
    private val hostsAdapter: HostsDBAdapter,
    private val identityAdapter: IdentityDBAdapter,
    private val pfRulesAdapter: PFRulesDBAdapter,
    private val tagAdapter: TagDBAdapter,
    private val tagHostAdapter: TagHostDBAdapter,
    private val snippetHostAdapter: SnippetHostDBAdapter,
    private val proxyAdapter: ProxyDBAdapter,
    private val snippetAdapter: SnippetDBAdapter,
    private val knownHostsAdapter: KnownHostsDBAdapter,
    private val chainHostsAdapter: ChainHostsDBAdapter,
    private val sshKeyAdapter: SshKeyDBAdapter,
    private val sshCertificateAdapter: SshCertificateDBAdapter,
    private val snippetPackageAdapter: SnippetPackageDBAdapter,
    private val ioDispatcher: CoroutineDispatcher,
) {

    // Copies the server's update times onto the local records matched by remote id.
    suspend fun applyBulkData(bulkData: BulkModelFullData) {
        // Every adapter call below runs on ioDispatcher, and the caller stays suspended until the
        // last list is done. If any lookup or edit throws, the exception leaves this method and
        // the lists after it are not processed. Nothing here wraps the lists in a transaction.
        withContext(ioDispatcher) {
            // Each helper reads and writes only through its own adapter and uses no result from
            // another helper. The order of these calls is therefore just the order in which the
            // writes happen.
            applyGroups(bulkData.groups)
            applySshConfigs(bulkData.sshConfigs)
            applyTelnetConfigs(bulkData.telnetConfigs)

            // Hosts, identities and port-forwarding rules follow the groups and configs, again as
            // independent passes.
            applyHosts(bulkData.hosts)
            applyIdentities(bulkData.sshIdentities)
            applyPfRules(bulkData.pfRules)

            // Tags are stamped before the tag-host links, but neither pass reads the other's data.
            applyTags(bulkData.tags)
            applyTagHosts(bulkData.tagHosts)

            applySnippetHosts(bulkData.snippetHosts)
            applyProxies(bulkData.proxies)
            applySnippets(bulkData.snippets)

            // An empty list in the payload makes its helper do nothing, so a payload with only
            // some kinds filled touches only those tables.
            applyKnownHosts(bulkData.knownHosts)
            applyChainHosts(bulkData.chainHosts)
            applySshKeys(bulkData.sshKeys)
            applySshCertificates(bulkData.certificateSet)

            // Snippet packages are the last pass. A failure in any earlier pass means this one
            // never runs.
            applySnippetPackages(bulkData.packages)
        }
    }

    /**
     * Runs one lookup per entry and at most one write per entry, so N entries cost up to 2N
     * adapter calls. Entries with no local match are skipped without error. If a remote id appears
     * twice, both writes happen in list order and the later entry's updatedAt remains.
     */
    private fun applySnippets(snippets: List<SnippetFullData>) {
        snippets.forEach {
            // A null result means no local row carries this remote id, so there is nothing to
            // update.
            val model = snippetAdapter.getItemByRemoteId(it.id)
            if (model != null) {
                // Only the timestamp changes. For example, an entry with id 42 and updatedAt T,
                // matched to a local model whose idInDatabase is 7, results in editByLocalId(7,
                // model) with updatedAtTime set to T.
                model.updatedAtTime = it.updatedAt
                // The save is keyed by the local id of the model just read, not by the remote id.
                // Every other field is written back exactly as it was fetched.
                snippetAdapter.editByLocalId(model.idInDatabase, model)
            }
        }
    }

    /**
     * Applies the same lookup, stamp and save steps to certificates from the payload's
     * certificateSet.
     */
    private fun applySshCertificates(certificates: List<SshCertificateFullData>) {
        certificates.forEach {
            val model = sshCertificateAdapter.getItemByRemoteId(it.id)
            if (model != null) {
                model.updatedAtTime = it.updatedAt
                sshCertificateAdapter.editByLocalId(model.idInDatabase, model)
            }
        }
    }

    /**
     * SSH config entries are matched by remote id. Unmatched ones are ignored.
     */
    private fun applySshConfigs(configs: List<SshConfigFullData>) {
        configs.forEach {
            val model = sshConfigAdapter.getItemByRemoteId(it.id)
            if (model != null) {
                model.updatedAtTime = it.updatedAt
                sshConfigAdapter.editByLocalId(model.idInDatabase, model)
            }
        }
    }

    /**
     * SSH keys get only their updatedAtTime replaced, and the rest of the model is saved
     * unchanged.
     */
    private fun applySshKeys(keys: List<SshKeyFullData>) {
        keys.forEach {
            val model = sshKeyAdapter.getItemByRemoteId(it.id)
            if (model != null) {
                model.updatedAtTime = it.updatedAt
                sshKeyAdapter.editByLocalId(model.idInDatabase, model)
            }
        }
    }

    /**
     * Tag-host link rows are matched by their own remote id, not by the ids of the tag or host
     * they join.
     */
    private fun applyTagHosts(tagHosts: List<TagHostFullData>) {
        tagHosts.forEach {
            val model = tagHostAdapter.getItemByRemoteId(it.id)
            if (model != null) {
                model.updatedAtTime = it.updatedAt
                tagHostAdapter.editByLocalId(model.idInDatabase, model)
            }
        }
    }

    /**
     * Tags with no local row are skipped, so this pass never creates records.
     */
    private fun applyTags(tags: List<TagFullData>) {
        tags.forEach {
            val model = tagAdapter.getItemByRemoteId(it.id)
            if (model != null) {
                model.updatedAtTime = it.updatedAt
                tagAdapter.editByLocalId(model.idInDatabase, model)
            }
        }
    }

    /**
     * Telnet configs follow the same per-entry lookup and save by idInDatabase.
     */
    private fun applyTelnetConfigs(configs: List<TelnetConfigFullData>) {
        configs.forEach {
            val model = telnetConfigAdapter.getItemByRemoteId(it.id)
            if (model != null) {
                model.updatedAtTime = it.updatedAt
                telnetConfigAdapter.editByLocalId(model.idInDatabase, model)
            }
        }
    }
    /**
     * Chain-host entries update only rows that already carry a matching remote id.
     */
    private fun applyChainHosts(chainHosts: List<ChainHostFullData>) {
        chainHosts.forEach {
            val model = chainHostsAdapter.getItemByRemoteId(it.id)
            if (model != null) {
                model.updatedAtTime = it.updatedAt
                chainHostsAdapter.editByLocalId(model.idInDatabase, model)
            }
        }
    }

    /**
     * Groups are the first pass inside applyBulkData, so a failure here stops every other pass.
     */
    private fun applyGroups(groups: List<GroupFullData>) {
        groups.forEach {
            val model = groupAdapter.getItemByRemoteId(it.id)
            if (model != null) {
                model.updatedAtTime = it.updatedAt
                groupAdapter.editByLocalId(model.idInDatabase, model)
            }
        }
    }

    /**
     * Each host entry costs one lookup and, when matched, one edit through hostsAdapter.
     */
    private fun applyHosts(hosts: List<HostFullData>) {
        hosts.forEach {
            val model = hostsAdapter.getItemByRemoteId(it.id)
            if (model != null) {
                model.updatedAtTime = it.updatedAt
                hostsAdapter.editByLocalId(model.idInDatabase, model)
            }
        }
    }

    /**
     * Identities come from the payload's sshIdentities list and are stamped like every other kind.
     */
    private fun applyIdentities(identities: List<IdentityFullData>) {
        identities.forEach {
            val model = identityAdapter.getItemByRemoteId(it.id)
            if (model != null) {
                model.updatedAtTime = it.updatedAt
                identityAdapter.editByLocalId(model.idInDatabase, model)
            }
        }
    }

    /**
     * Known-host entries overwrite the local updatedAtTime with the server value, even when the
     * local value is later.
     */
    private fun applyKnownHosts(knownHosts: List<KnownHostFullData>) {
        knownHosts.forEach {
            val model = knownHostsAdapter.getItemByRemoteId(it.id)
            if (model != null) {
                model.updatedAtTime = it.updatedAt
                knownHostsAdapter.editByLocalId(model.idInDatabase, model)
            }
        }
    }

    /**
     * Port-forwarding rules arrive as RuleFullData entries and are matched through pfRulesAdapter
     * by remote id.
     */
    private fun applyPfRules(pfRules: List<RuleFullData>) {
        pfRules.forEach {
            val model = pfRulesAdapter.getItemByRemoteId(it.id)
            if (model != null) {
                model.updatedAtTime = it.updatedAt
                pfRulesAdapter.editByLocalId(model.idInDatabase, model)
            }
        }
    }

    /**
     * Proxy entries without a local counterpart are dropped without any record of the skip.
     */
    private fun applyProxies(proxies: List<ProxyFullData>) {
        proxies.forEach {
            val model = proxyAdapter.getItemByRemoteId(it.id)
            if (model != null) {
                model.updatedAtTime = it.updatedAt
                proxyAdapter.editByLocalId(model.idInDatabase, model)
            }
        }
    }

    /**
     * Snippet-host link rows, like tag-host links, are matched by their own remote id.
     */
    private fun applySnippetHosts(snippetHosts: List<SnippetHostFullData>) {
        snippetHosts.forEach {
            val model = snippetHostAdapter.getItemByRemoteId(it.id)
            if (model != null) {
                model.updatedAtTime = it.updatedAt
                snippetHostAdapter.editByLocalId(model.idInDatabase, model)
            }
        }
    }
    /**
     * Reads the payload's packages list. Each matched local package is saved back by idInDatabase
     * with only its timestamp changed.
     */
    private fun applySnippetPackages(packages: List<PackageFullData>) {
        packages.forEach {
            val model = snippetPackageAdapter.getItemByRemoteId(it.id)
            if (model != null) {
                model.updatedAtTime = it.updatedAt
                snippetPackageAdapter.editByLocalId(model.idInDatabase, model)
            }
        }
    }
}
