/*
 * Looks up, over the app's database, the rows one entity reaches or is reached from: a group's
 * subgroups and hosts, a host's configs, tags, rules, chains and snippet links, a config's
 * identity links, an identity's key, a key's certificates, a package's snippets. Deleted rows
 * (waiting for upload) are left out. Some lookups go under two names, as their callers use them.
 */
package vaultgraph

import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.database.adapters.DbAdapter
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel
import com.server.auditor.ssh.client.database.models.SshCertificateDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId

/**
 * Apart from the database handle the helper holds no state, and each lookup runs a fresh query, so
 * results reflect the rows at call time. Single-row finders take a nullable id and return null for
 * a null, missing or deleted row. List lookups take a non-null id and return an empty list when
 * nothing matches.
 */
class EntityGraphHelper {

    /**
     * Resolved on each access rather than stored, so every lookup goes through whatever
     * AppDatabaseAccess.getInstance returns at that moment.
     */
    private val db: AppDatabaseAccess get() = AppDatabaseAccess.getInstance()

    /**
     * A null id gives null with no query. A row that exists but has status STATUS_DELETED counts
     * as absent too: if id 7 points at a deleted host, findHost(7) gives null, the same as for an
     * id with no row.
     */
    private fun <M : SyncableModel> DbAdapter<M>.byId(id: Long?): M? =
        id?.let { getItemByLocalId(it) }?.takeIf { it.status != SyncableModel.STATUS_DELETED }

    /**
     * Builds the selection "column = ? AND status != ?" with the id and the deleted status as
     * bound string arguments, so deleted rows never come back. Only the column name is spliced
     * into the SQL text, and every caller here passes a fixed literal. For where("group_id", 12)
     * the arguments are "12" and STATUS_DELETED as text.
     */
    private fun <M : SyncableModel> DbAdapter<M>.where(column: String, id: Long): List<M> =
        getItemListWhere("$column = ? AND status != ?", id.toString(), SyncableModel.STATUS_DELETED.toString())

    /**
     * findHost, host, findHostById and getHostById are one lookup under four names. The config and
     * identity aliases below work the same way.
     */
    fun findHost(id: Long?): HostDBModel? = db.hostDBAdapter.byId(id)
    fun host(id: Long?): HostDBModel? = findHost(id)
    fun findHostById(id: Long?): HostDBModel? = findHost(id)
    fun getHostById(id: Long?): HostDBModel? = findHost(id)
    /**
     * Groups, keys, proxies and snippets have one finder each, and all of them get their null and
     * deleted handling from byId.
     */
    fun findGroup(id: Long?): GroupDBModel? = db.groupDBAdapter.byId(id)
    fun findIdentity(id: Long?): IdentityDBModel? = db.identityDBAdapter.byId(id)
    fun getIdentityById(id: Long?): IdentityDBModel? = findIdentity(id)
    fun findSshKey(id: Long?): SshKeyDBModel? = db.sshKeyDBAdapter.byId(id)
    fun findProxy(id: Long?): ProxyDBModel? = db.proxyDBAdapter.byId(id)
    fun findSnippet(id: Long?): SnippetDBModel? = db.snippetDBAdapter.byId(id)
    fun findSshConfig(id: Long?): SshRemoteConfigDBModel? = db.sshConfigDBAdapter.byId(id)
    fun sshConfig(id: Long?): SshRemoteConfigDBModel? = findSshConfig(id)
    fun getSshRemoteConfigById(id: Long?): SshRemoteConfigDBModel? = findSshConfig(id)
    fun findTelnetConfig(id: Long?): TelnetRemoteConfigDBModel? = db.telnetConfigDBAdapter.byId(id)
    fun telnetConfig(id: Long?): TelnetRemoteConfigDBModel? = findTelnetConfig(id)
    fun getTelnetRemoteConfigById(id: Long?): TelnetRemoteConfigDBModel? = findTelnetConfig(id)

    /**
     * Returns direct children only: one level of parent_group_id, with no walk down into
     * grandchildren.
     */
    fun childGroups(groupId: Long): List<GroupDBModel> = db.groupDBAdapter.where("parent_group_id", groupId)
    fun hostsInGroup(groupId: Long): List<HostDBModel> = db.hostDBAdapter.where("group_id", groupId)
    /**
     * When several hosts share a config, this takes the first in whatever order the adapter
     * returns them. If none match, it gives null.
     */
    fun findHostBySshConfigId(configId: Long): HostDBModel? = db.hostDBAdapter.where("ssh_config_id", configId).firstOrNull()
    fun getHostByRemoteConfigId(configId: Long): HostDBModel? = findHostBySshConfigId(configId)
    fun findHostByTelnetConfigId(configId: Long): HostDBModel? = db.hostDBAdapter.where("telnet_config_id", configId).firstOrNull()
    fun findSshConfigByProxy(proxyId: Long): SshRemoteConfigDBModel? = db.sshConfigDBAdapter.where("proxy_id", proxyId).firstOrNull()
    /**
     * Returns the same row as findSshConfigByProxy, typed as SyncableModel for callers that treat
     * it generically.
     */
    fun getSshConfigByProxyId(proxyId: Long): SyncableModel? = findSshConfigByProxy(proxyId)
    fun findSnippets(packageId: Long): List<SnippetDBModel> = db.snippetDBAdapter.where("package_id", packageId)
    fun findSnippetHosts(snippetId: Long): List<SnippetHostDBModel> = db.snippetHostDBAdapter.where("snippet_id", snippetId)
    fun snippetHostsOfHost(hostId: Long): List<SnippetHostDBModel> = db.snippetHostDBAdapter.where("host_id", hostId)
    fun rulesOfHost(hostId: Long): List<RuleDBModel> = db.pfRulesDBAdapter.where("host_id", hostId)
    /**
     * A host without an ssh config id has no chains, so a null id returns an empty list without a
     * query.
     */
    fun chainsOfSshConfig(sshConfigId: Long?): List<ChainHostsDBModel> =
        if (sshConfigId == null) emptyList() else db.chainHostsDBAdapter.where("ssh_config_id", sshConfigId)
    fun configsUsingSnippet(snippetId: Long): List<SshRemoteConfigDBModel> = db.sshConfigDBAdapter.where("start_up_snippet_id", snippetId)

    /**
     * Works in two steps: first the host's live tag links, then each linked tag by id. mapNotNull
     * drops a link whose tag is missing or deleted, so the result can be shorter than the number
     * of links.
     */
    fun findTags(hostId: Long): List<TagDBModel> =
        db.tagHostDBAdapter.where("host_id", hostId).mapNotNull { db.tagDBAdapter.byId(it.tagId) }

    /**
     * These are the identities that use the key. Below are the certificates issued for it. Both
     * exclude deleted rows.
     */
    fun findIdentitiesBySshKeyId(keyId: Long): List<IdentityDBModel> = db.identityDBAdapter.where("ssh_key_id", keyId)
    fun getIdentitiesBySshKey(keyId: Long): List<IdentityDBModel> = findIdentitiesBySshKeyId(keyId)
    fun getSshCertificatesByKey(keyId: Long): List<SshCertificateDBModel> = db.sshCertificateDBAdapter.where("ssh_key_id", keyId)

    /**
     * The four link tables joining configs to an identity, queried from the identity side. Each
     * has a get alias, and an Of alias further down.
     */
    fun findSshConfigIdentities(identityId: Long): List<SshConfigIdentityDBModel> = db.sshConfigIdentityDBAdapter.where("identity_id", identityId)
    fun getSshConfigIdentities(identityId: Long) = findSshConfigIdentities(identityId)
    fun findTelnetConfigIdentities(identityId: Long): List<TelnetConfigIdentityDBModel> = db.telnetConfigIdentityDBAdapter.where("identity_id", identityId)
    fun getTelnetConfigIdentities(identityId: Long) = findTelnetConfigIdentities(identityId)
    fun findSharedSshConfigIdentities(identityId: Long): List<SharedSshConfigIdentityDBModel> = db.sharedSshConfigIdentityDBAdapter.where("identity_id", identityId)
    fun getSharedSshConfigIdentities(identityId: Long) = findSharedSshConfigIdentities(identityId)
    fun findSharedTelnetConfigIdentities(identityId: Long): List<SharedTelnetConfigIdentityDBModel> = db.sharedTelnetConfigIdentityDBAdapter.where("identity_id", identityId)
    fun getSharedTelnetConfigIdentities(identityId: Long) = findSharedTelnetConfigIdentities(identityId)

    /**
     * The same link tables, queried from the config side by ssh_config_id or telnet_config_id.
     */
    fun sshConfigIdentitiesOfConfig(configId: Long): List<SshConfigIdentityDBModel> = db.sshConfigIdentityDBAdapter.where("ssh_config_id", configId)
    /**
     * Keeps only the first link when a config has several; the others are ignored.
     */
    fun getConfigIdentityByConfigId(configId: Long): SshConfigIdentityDBModel? = sshConfigIdentitiesOfConfig(configId).firstOrNull()
    fun telnetConfigIdentitiesOfConfig(configId: Long): List<TelnetConfigIdentityDBModel> = db.telnetConfigIdentityDBAdapter.where("telnet_config_id", configId)
    fun sharedSshConfigIdentitiesOfConfig(configId: Long): List<SharedSshConfigIdentityDBModel> = db.sharedSshConfigIdentityDBAdapter.where("ssh_config_id", configId)
    fun sharedTelnetConfigIdentitiesOfConfig(configId: Long): List<SharedTelnetConfigIdentityDBModel> = db.sharedTelnetConfigIdentityDBAdapter.where("telnet_config_id", configId)

    /**
     * Further aliases of the identity-side lookups above.
     */
    fun sshConfigIdentitiesOf(identityId: Long) = findSshConfigIdentities(identityId)
    fun telnetConfigIdentitiesOf(identityId: Long) = findTelnetConfigIdentities(identityId)
    fun sharedSshConfigIdentitiesOf(identityId: Long) = findSharedSshConfigIdentities(identityId)
    fun sharedTelnetConfigIdentitiesOf(identityId: Long) = findSharedTelnetConfigIdentities(identityId)

    /** The identity's links between this config and identity. */
    fun sshConfigIdentityLinks(identityId: Long, sshConfigId: Long): List<SshConfigIdentityDBModel> =
        findSshConfigIdentities(identityId).filter { it.sshConfigId == sshConfigId }
    /**
     * Queries all of the identity's telnet links, then filters them by config in memory. An empty
     * list means this pair is not linked.
     */
    fun telnetConfigIdentityLinks(identityId: Long, telnetConfigId: Long): List<TelnetConfigIdentityDBModel> =
        findTelnetConfigIdentities(identityId).filter { it.telnetConfigId == telnetConfigId }

    /** The chains of this vault that go through the host. */
    fun findChainHosts(hostId: Long, vaultKeyId: VaultKeyId): List<ChainHostsDBModel> =
        db.chainHostsDBAdapter.getChainsWhichUsedHost(hostId).filter { it.vaultKeyId == vaultKeyId }
    /**
     * Alias of findChainHosts. That lookup goes through the adapter's getChainsWhichUsedHost
     * rather than where, so the status condition used by where and byId is not added to it; only
     * the vault filter is.
     */
    fun getChainHosts(hostId: Long, vaultKeyId: VaultKeyId): List<ChainHostsDBModel> = findChainHosts(hostId, vaultKeyId)

    /**
     * The rows of the vault an entity leaves that still point at it, so that they end up outside
     * its vault: the configs starting with a snippet, the proxies signing in with an identity.
     */
    fun snippetLinksOutsideVault(snippetId: Long, vaultKeyId: VaultKeyId): List<SyncableModel> =
        configsUsingSnippet(snippetId).filter { it.vaultKeyId == vaultKeyId }
    /**
     * Like findChainHosts, this goes through an adapter method of its own and filters by vault in
     * memory. The status condition used by where and byId is not added here.
     */
    fun identityLinksOutsideVault(identityId: Long, vaultKeyId: VaultKeyId): List<SyncableModel> =
        db.proxyDBAdapter.getProxiesByIdentityId(identityId).filter { it.vaultKeyId == vaultKeyId }
}
