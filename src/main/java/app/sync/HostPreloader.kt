/*
 * Converts a batch of host rows into Host objects. It first loads every related record the batch
 * refers to into maps keyed by id, then passes each row and that shared snapshot to
 * ConvertHostUseCase. Loading follows reference chains in a fixed order: hosts give group, local,
 * SSH and Telnet config ids; configs give proxy and snippet ids and their identity links; links
 * give identity ids; identities give SSH key ids; proxies add identity ids for a second identity
 * load. Each lookup filters an adapter's itemListWhichNotDeleted list in memory, so its cost grows
 * with table size rather than batch size. No state is kept between calls, and every call builds a
 * fresh PreloadedData.
 */
package app.sync

import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedSshConfigIdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedTelnetConfigIdentityDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.LocalConfigDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel
import com.server.auditor.ssh.client.models.Host
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import repository.HostInteractionDaoRepository

/**
 * Every dependency defaults to the AppDatabaseAccess or HostInteractionDaoRepository singleton, so
 * callers can build it with no arguments or pass substitutes for each adapter.
 */
class HostPreloader(
    private val convertHostWithPreloadedDataUseCase: ConvertHostUseCase = ConvertHostUseCase(),
    private val hostInteractionDaoRepository: HostInteractionDaoRepository =
        HostInteractionDaoRepository.getInstance(),
    private val groupDBAdapter: GroupDBAdapter = AppDatabaseAccess.getInstance().groupDBAdapter,
    private val localConfigDBAdapter: LocalConfigDBAdapter =
        AppDatabaseAccess.getInstance().localConfigDBAdapter,
    private val sshConfigDBAdapter: SshConfigDBAdapter = AppDatabaseAccess.getInstance().sshConfigDBAdapter,
    private val telnetConfigDBAdapter: TelnetConfigDBAdapter =
        AppDatabaseAccess.getInstance().telnetConfigDBAdapter,
    private val identityDBAdapter: IdentityDBAdapter = AppDatabaseAccess.getInstance().identityDBAdapter,
    private val sshKeyDBAdapter: SshKeyDBAdapter = AppDatabaseAccess.getInstance().sshKeyDBAdapter,
    private val proxyDBAdapter: ProxyDBAdapter = AppDatabaseAccess.getInstance().proxyDBAdapter,
    private val snippetDBAdapter: SnippetDBAdapter = AppDatabaseAccess.getInstance().snippetDBAdapter,
    private val sshConfigIdentityDBAdapter: SshConfigIdentityDBAdapter =
        AppDatabaseAccess.getInstance().sshConfigIdentityDBAdapter,
    private val telnetConfigIdentityDBAdapter: TelnetConfigIdentityDBAdapter =
        AppDatabaseAccess.getInstance().telnetConfigIdentityDBAdapter,
    private val sharedSshConfigIdentityDBAdapter: SharedSshConfigIdentityDBAdapter =
        AppDatabaseAccess.getInstance().sharedSshConfigIdentityDBAdapter,
    private val sharedTelnetConfigIdentityDBAdapter: SharedTelnetConfigIdentityDBAdapter =
        AppDatabaseAccess.getInstance().sharedTelnetConfigIdentityDBAdapter
) {
    // Snapshot handed to the converter for every host in one batch. Most maps are keyed by the
    // record's own database id. The four identity-link maps are keyed by the SSH or Telnet config
    // id they belong to, and hostInteractions is keyed by the host's idOnServer, with a null value
    // when no interaction was found.
    data class PreloadedData(
        val groups: Map<Long, GroupDBModel>,
        val localConfigs: Map<Long, LocalConfigDBModel>,
        val sshConfigs: Map<Long, SshRemoteConfigDBModel>,
        val telnetConfigs: Map<Long, TelnetRemoteConfigDBModel>,
        val identities: Map<Long, IdentityDBModel>,
        val sshKeys: Map<Long, SshKeyDBModel>,
        val proxies: Map<Long, ProxyDBModel>,
        val snippets: Map<Long, SnippetDBModel>,
        val sshConfigIdentities: Map<Long, SshConfigIdentityDBModel>,
        val telnetConfigIdentities: Map<Long, TelnetConfigIdentityDBModel>,
        val sharedSshConfigIdentities: Map<Long, SharedSshConfigIdentityDBModel>,
        val sharedTelnetConfigIdentities: Map<Long, SharedTelnetConfigIdentityDBModel>,
        val hostInteractions: Map<Long, Any?>
    )

    fun convertHosts(hostDBModels: List<HostDBModel>): List<Host> {
        /**
         * An empty batch returns at once, so no adapter list is read and no blocking repository
         * call is made.
         */
        if (hostDBModels.isEmpty()) return emptyList()
        val preloadedData = loadPreloadedData(hostDBModels)
        /**
         * mapNotNull keeps input order but drops any host the converter returns null for, so the
         * result can be shorter than the input.
         */
        return hostDBModels.mapNotNull { model ->
            convertHostWithPreloadedDataUseCase.convert(model, preloadedData)
        }
    }

    // The order of steps matters, because later id sets are built from records loaded earlier, for
    // example identity ids from the link maps and SSH key ids from the loaded identities.
    private fun loadPreloadedData(hostDBModels: List<HostDBModel>): PreloadedData {
        // Null foreign keys are skipped and toSet removes duplicates, so ten hosts in one group
        // produce a single group id and one lookup entry.
        val groupIds = hostDBModels.mapNotNull { it.groupId }.toSet()
        val localConfigIds = hostDBModels.mapNotNull { it.localConfigId }.toSet()
        val sshConfigIds = hostDBModels.mapNotNull { it.sshConfigId }.toSet()
        val telnetConfigIds = hostDBModels.mapNotNull { it.telnetConfigId }.toSet()
        // Hosts whose idOnServer is -1 are left out; ids 5, -1 and 5 give the set {5}.
        val hostIdsOnServer = hostDBModels.map { it.idOnServer }.filter { it != -1L }.toSet()

        val groups = groupsByIds(groupIds)
        val localConfigs = localConfigsByIds(localConfigIds)
        val sshConfigs = sshConfigsByIds(sshConfigIds)
        val telnetConfigs = telnetConfigsByIds(telnetConfigIds)

        // These sets start empty and are filled from the loaded configs, links, identities and
        // proxies in the steps below.
        val identityIds = mutableSetOf<Long>()
        val sshKeyIds = mutableSetOf<Long>()
        val proxyIds = mutableSetOf<Long>()
        val snippetIds = mutableSetOf<Long>()

        // Proxy and snippet ids come from SSH configs, and snippet ids also come from local
        // configs; Telnet configs add neither.
        sshConfigs.values.forEach { config ->
            config.proxyId?.let { proxyIds.add(it.toLong()) }
            config.startupSnippetId?.let { snippetIds.add(it.toLong()) }
        }
        localConfigs.values.forEach { config ->
            config.startupSnippetId?.let { snippetIds.add(it.toLong()) }
        }

        // Link lookups use the config ids taken from the hosts, not the keys of the loaded config
        // maps, so a link can be present for a config that was not itself found.
        val sshConfigIdentities = sshConfigIdentitiesBySshConfigId(sshConfigIds)
        val telnetConfigIdentities = telnetConfigIdentitiesByTelnetConfigId(telnetConfigIds)
        val sharedSshConfigIdentities = sharedSshConfigIdentitiesBySshConfigId(sshConfigIds)
        val sharedTelnetConfigIdentities =
            sharedTelnetConfigIdentitiesByTelnetConfigId(telnetConfigIds)

        // Each link adds one identity id, and the set merges ids shared by several links.
        identityIds.addAll(sshConfigIdentities.values.map { it.identityId })
        identityIds.addAll(telnetConfigIdentities.values.map { it.identityId })
        identityIds.addAll(sharedSshConfigIdentities.values.map { it.identityId })
        identityIds.addAll(sharedTelnetConfigIdentities.values.map { it.identityId })

        // The first identity pass covers only identities reached through config links, since proxy
        // ids are not resolved until the next step.
        val identities = identitiesByIds(identityIds)
        identities.values.forEach { identity ->
            identity.sshKeyId?.let { sshKeyIds.add(it.toLong()) }
            // Both sshKeyId and biometricKeyId go into the same set, so both kinds of key end up
            // in the single sshKeys map.
            identity.biometricKeyId?.let { sshKeyIds.add(it.toLong()) }
        }

        val proxies = proxiesByIds(proxyIds)
        proxies.values.forEach { proxy ->
            proxy.identityId?.let { identityIds.add(it.toLong()) }
        }

        // Identities referenced only by proxies are loaded in a second pass
        val additionalIdentities = identitiesByIds(identityIds - identities.keys)
        additionalIdentities.values.forEach { identity ->
            identity.sshKeyId?.let { sshKeyIds.add(it.toLong()) }
            identity.biometricKeyId?.let { sshKeyIds.add(it.toLong()) }
        }

        // SSH keys are loaded only after both identity passes have filled sshKeyIds.
        val sshKeys = sshKeysByIds(sshKeyIds)
        val snippets = snippetsByIds(snippetIds)
        val hostInteractions = hostInteractionsByIds(hostIdsOnServer)

        // identities + additionalIdentities cannot collide, because the second pass asked only for
        // ids missing from the first.
        return PreloadedData(
            groups = groups,
            localConfigs = localConfigs,
            sshConfigs = sshConfigs,
            telnetConfigs = telnetConfigs,
            identities = identities + additionalIdentities,
            sshKeys = sshKeys,
            proxies = proxies,
            snippets = snippets,
            sshConfigIdentities = sshConfigIdentities,
            telnetConfigIdentities = telnetConfigIdentities,
            sharedSshConfigIdentities = sharedSshConfigIdentities,
            sharedTelnetConfigIdentities = sharedTelnetConfigIdentities,
            hostInteractions = hostInteractions
        )
    }

    // Every ByIds helper follows the same pattern: an empty set returns an empty map without
    // touching the adapter, the list is filtered in memory, and associateBy keeps the last item
    // when two share a key.
    private fun groupsByIds(ids: Set<Long>): Map<Long, GroupDBModel> {
        if (ids.isEmpty()) return emptyMap()
        return groupDBAdapter.itemListWhichNotDeleted
            .filter { ids.contains(it.idInDatabase) }
            .associateBy { it.idInDatabase }
    }

    private fun sshConfigsByIds(ids: Set<Long>): Map<Long, SshRemoteConfigDBModel> {
        if (ids.isEmpty()) return emptyMap()
        return sshConfigDBAdapter.itemListWhichNotDeleted
            .filter { ids.contains(it.idInDatabase) }
            .associateBy { it.idInDatabase }
    }

    private fun telnetConfigsByIds(ids: Set<Long>): Map<Long, TelnetRemoteConfigDBModel> {
        if (ids.isEmpty()) return emptyMap()
        return telnetConfigDBAdapter.itemListWhichNotDeleted
            .filter { ids.contains(it.idInDatabase) }
            .associateBy { it.idInDatabase }
    }

    // Local configs are matched and keyed by their id property, unlike the other tables, which use
    // idInDatabase.
    private fun localConfigsByIds(ids: Set<Long>): Map<Long, LocalConfigDBModel> {
        if (ids.isEmpty()) return emptyMap()
        return localConfigDBAdapter.itemListWhichNotDeleted
            .filter { ids.contains(it.id) }
            .associateBy { it.id }
    }

    private fun identitiesByIds(ids: Set<Long>): Map<Long, IdentityDBModel> {
        if (ids.isEmpty()) return emptyMap()
        return identityDBAdapter.itemListWhichNotDeleted
            .filter { ids.contains(it.idInDatabase) }
            .associateBy { it.idInDatabase }
    }

    private fun sshKeysByIds(ids: Set<Long>): Map<Long, SshKeyDBModel> {
        if (ids.isEmpty()) return emptyMap()
        return sshKeyDBAdapter.itemListWhichNotDeleted
            .filter { ids.contains(it.idInDatabase) }
            .associateBy { it.idInDatabase }
    }

    private fun proxiesByIds(ids: Set<Long>): Map<Long, ProxyDBModel> {
        if (ids.isEmpty()) return emptyMap()
        return proxyDBAdapter.itemListWhichNotDeleted
            .filter { ids.contains(it.idInDatabase) }
            .associateBy { it.idInDatabase }
    }

    private fun snippetsByIds(ids: Set<Long>): Map<Long, SnippetDBModel> {
        if (ids.isEmpty()) return emptyMap()
        return snippetDBAdapter.itemListWhichNotDeleted
            .filter { ids.contains(it.idInDatabase) }
            .associateBy { it.idInDatabase }
    }

    // Links are keyed by sshConfigId, so if several links point at one config only the last one in
    // the adapter's list is kept.
    private fun sshConfigIdentitiesBySshConfigId(
        ids: Set<Long>
    ): Map<Long, SshConfigIdentityDBModel> {
        if (ids.isEmpty()) return emptyMap()
        return sshConfigIdentityDBAdapter.itemListWhichNotDeleted
            .filter { ids.contains(it.sshConfigId) }
            .associateBy { it.sshConfigId }
    }

    // Same one-link-per-config rule as the SSH helper above, keyed by telnetConfigId.
    private fun telnetConfigIdentitiesByTelnetConfigId(
        ids: Set<Long>
    ): Map<Long, TelnetConfigIdentityDBModel> {
        if (ids.isEmpty()) return emptyMap()
        return telnetConfigIdentityDBAdapter.itemListWhichNotDeleted
            .filter { ids.contains(it.telnetConfigId) }
            .associateBy { it.telnetConfigId }
    }

    // Shared links are kept in their own map, apart from the plain SSH links, so the converter
    // receives both kinds for the same config id.
    private fun sharedSshConfigIdentitiesBySshConfigId(
        ids: Set<Long>
    ): Map<Long, SharedSshConfigIdentityDBModel> {
        if (ids.isEmpty()) return emptyMap()
        return sharedSshConfigIdentityDBAdapter.itemListWhichNotDeleted
            .filter { ids.contains(it.sshConfigId) }
            .associateBy { it.sshConfigId }
    }

    private fun sharedTelnetConfigIdentitiesByTelnetConfigId(
        ids: Set<Long>
    ): Map<Long, SharedTelnetConfigIdentityDBModel> {
        if (ids.isEmpty()) return emptyMap()
        return sharedTelnetConfigIdentityDBAdapter.itemListWhichNotDeleted
            .filter { ids.contains(it.telnetConfigId) }
            .associateBy { it.telnetConfigId }
    }

    // Ids here are idOnServer values, not local database ids.
    private fun hostInteractionsByIds(ids: Set<Long>): Map<Long, Any?> {
        if (ids.isEmpty()) return emptyMap()
        // runBlocking holds the calling thread until every lookup is done, so callers running on a
        // coroutine dispatcher block one of its threads for that time.
        return runBlocking {
            withContext(Dispatchers.IO) {
                // Lookups run one after another, and associateWith keeps every requested id as a
                // key even when the repository returns null for it.
                ids.associateWith { idOnServer ->
                    hostInteractionDaoRepository.getByHostId(idOnServer)?.toHostInteraction()
                }
            }
        }
    }
}
