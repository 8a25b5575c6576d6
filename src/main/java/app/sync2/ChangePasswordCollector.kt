/*
 * Gathers every non-shared local record of eleven kinds from the database and turns each into its
 * change-password API model. Each model goes through one crypto session's writeModel, and all
 * models come back as a single list. collectAll gets the session from the injected factory, runs
 * the per-kind collectors in a fixed order and closes the session through use. Each collector
 * reads its adapter, skips shared rows and keeps only conversions that are not null. Hosts and
 * groups also load their linked SSH config by local id, write it under its own class and attach it
 * to the parent model.
 */
package app.sync2

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshCertificateDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.EntityChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.GroupChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.HostChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.IdentityChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.KnownHostChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.PackageChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ProxyChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.RuleChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.SnippetChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.SshCertificateChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.SshKeyChangePasswordModel
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.TagChangePasswordModel
import sync.crypto.CryptoSession

/**
 * Pairs one converter with one database adapter for each record kind. The SSH config adapter is
 * used only by the host and group paths. createEncryptByAnnotation is a suspend factory that is
 * called once per collectAll, so every collection runs in a fresh session.
 */
class ChangePasswordCollector(
    private val sshKeyConverter: ChangePasswordConverters.SshKeyConverter,
    private val identityConverter: ChangePasswordConverters.IdentityConverter,
    private val hostConverter: ChangePasswordConverters.HostConverter,
    private val portForwardingRuleConverter: ChangePasswordConverters.RuleConverter,
    private val groupConverter: ChangePasswordConverters.GroupConverter,
    private val tagConverter: ChangePasswordConverters.TagConverter,
    private val snippetConverter: ChangePasswordConverters.SnippetConverter,
    private val knownHostConverter: ChangePasswordConverters.KnownHostConverter,
    private val proxyConverter: ChangePasswordConverters.ProxyConverter,
    private val sshCertificateConverter: ChangePasswordConverters.SshCertificateConverter,
    private val snippetPackageConverter: ChangePasswordConverters.PackageConverter,
    private val sshKeyDBAdapter: SshKeyDBAdapter,
    private val identityDBAdapter: IdentityDBAdapter,
    private val hostDBAdapter: HostsDBAdapter,
    private val portForwardingRuleDBAdapter: PFRulesDBAdapter,
    private val groupDBAdapter: GroupDBAdapter,
    private val tagDBAdapter: TagDBAdapter,
    private val snippetDBAdapter: SnippetDBAdapter,
    private val knownHostDBAdapter: KnownHostsDBAdapter,
    private val proxyDBAdapter: ProxyDBAdapter,
    private val sshConfigDbAdapter: SshConfigDBAdapter,
    private val sshCertificateDbAdapter: SshCertificateDBAdapter,
    private val snippetPackageDBAdapter: SnippetPackageDBAdapter,
    private val createEncryptByAnnotation: suspend () -> CryptoSession
) {

    // Shared entities are left out of the collection.
    private fun isShared(model: Any?): Boolean =
        (model as? SyncableModel)?.isShared ?: false

    // Builds SSH key models from a filtered query rather than from the full table. The returned
    // list holds exactly the models that were passed to writeModel.
    private fun collectSshKeys(session: CryptoSession): MutableList<EntityChangePasswordModel> {
        val result = mutableListOf<EntityChangePasswordModel>()
        // Only keys without a biometric alias are collected.
        val where = String.format("%s IS NULL", "biometric_alias")
        // The formatted clause reads "biometric_alias IS NULL" and is handed to getItemList. Every
        // other collector passes null here instead of a clause.
        for (key in sshKeyDBAdapter.getItemList(where)) {
            // isShared returns false for anything that is not a SyncableModel, so such rows are
            // kept rather than dropped.
            if (isShared(key)) continue
            val model = sshKeyConverter.toApiModel(key)
            // A null conversion is skipped entirely: it is neither written to the session nor
            // added to the result.
            if (model != null) {
                // writeModel runs before add, so a throwing write leaves the model out and aborts
                // the whole collectAll. The class argument tells the session which model type it
                // receives.
                session.writeModel(model, SshKeyChangePasswordModel::class.java)
                result.add(model)
            }
        }
        return result
    }

    // Same read, skip-shared, convert, write and add cycle as the key collector, but over every
    // certificate row with no query filter.
    private fun collectCertificates(session: CryptoSession): MutableList<EntityChangePasswordModel> {
        val result = mutableListOf<EntityChangePasswordModel>()
        for (certificate in sshCertificateDbAdapter.getItemList(null)) {
            if (isShared(certificate)) continue
            val model = sshCertificateConverter.toApiModel(certificate)
            if (model != null) {
                session.writeModel(model, SshCertificateChangePasswordModel::class.java)
                result.add(model)
            }
        }
        return result
    }

    // Collects all non-shared identities. Each surviving model is written under
    // IdentityChangePasswordModel before being returned.
    private fun collectIdentities(session: CryptoSession): MutableList<EntityChangePasswordModel> {
        val result = mutableListOf<EntityChangePasswordModel>()
        for (identity in identityDBAdapter.getItemList(null)) {
            if (isShared(identity)) continue
            val model = identityConverter.toApiModel(identity)
            if (model != null) {
                session.writeModel(model, IdentityChangePasswordModel::class.java)
                result.add(model)
            }
        }
        return result
    }

    // Delegates to convertHosts using this class's own host converter and adapters, so the SSH
    // config lookup happens there.
    private fun collectHosts(session: CryptoSession): MutableList<EntityChangePasswordModel> =
        convertHosts(session, hostConverter, hostDBAdapter, sshConfigDbAdapter)

    // Port forwarding rules follow the plain per-row pattern and are written as
    // RuleChangePasswordModel.
    private fun collectRules(session: CryptoSession): MutableList<EntityChangePasswordModel> {
        val result = mutableListOf<EntityChangePasswordModel>()
        for (rule in portForwardingRuleDBAdapter.getItemList(null)) {
            if (isShared(rule)) continue
            val model = portForwardingRuleConverter.toApiModel(rule)
            if (model != null) {
                session.writeModel(model, RuleChangePasswordModel::class.java)
                result.add(model)
            }
        }
        return result
    }

    // Delegates to convertGroups, which mirrors the host path including the linked SSH config.
    private fun collectGroups(session: CryptoSession): MutableList<EntityChangePasswordModel> =
        convertGroups(session, groupConverter, groupDBAdapter, sshConfigDbAdapter)

    // Tags follow the plain pattern: an empty table or all-shared rows give an empty list.
    private fun collectTags(session: CryptoSession): MutableList<EntityChangePasswordModel> {
        val result = mutableListOf<EntityChangePasswordModel>()
        for (tag in tagDBAdapter.getItemList(null)) {
            if (isShared(tag)) continue
            val model = tagConverter.toApiModel(tag)
            if (model != null) {
                session.writeModel(model, TagChangePasswordModel::class.java)
                result.add(model)
            }
        }
        return result
    }

    // Snippets follow the plain pattern and are written as SnippetChangePasswordModel.
    private fun collectSnippets(session: CryptoSession): MutableList<EntityChangePasswordModel> {
        val result = mutableListOf<EntityChangePasswordModel>()
        for (snippet in snippetDBAdapter.getItemList(null)) {
            if (isShared(snippet)) continue
            val model = snippetConverter.toApiModel(snippet)
            if (model != null) {
                session.writeModel(model, SnippetChangePasswordModel::class.java)
                result.add(model)
            }
        }
        return result
    }

    // Known hosts follow the plain pattern and are written as KnownHostChangePasswordModel.
    private fun collectKnownHosts(session: CryptoSession): MutableList<EntityChangePasswordModel> {
        val result = mutableListOf<EntityChangePasswordModel>()
        for (knownHost in knownHostDBAdapter.getItemList(null)) {
            if (isShared(knownHost)) continue
            val model = knownHostConverter.toApiModel(knownHost)
            if (model != null) {
                session.writeModel(model, KnownHostChangePasswordModel::class.java)
                result.add(model)
            }
        }
        return result
    }

    // Proxies follow the plain pattern and are written as ProxyChangePasswordModel.
    private fun collectProxies(session: CryptoSession): MutableList<EntityChangePasswordModel> {
        val result = mutableListOf<EntityChangePasswordModel>()
        for (proxy in proxyDBAdapter.getItemList(null)) {
            if (isShared(proxy)) continue
            val model = proxyConverter.toApiModel(proxy)
            if (model != null) {
                session.writeModel(model, ProxyChangePasswordModel::class.java)
                result.add(model)
            }
        }
        return result
    }

    // Snippet packages use the package converter and are written as PackageChangePasswordModel.
    private fun collectPackages(session: CryptoSession): MutableList<EntityChangePasswordModel> {
        val result = mutableListOf<EntityChangePasswordModel>()
        for (pkg in snippetPackageDBAdapter.getItemList(null)) {
            if (isShared(pkg)) continue
            val model = snippetPackageConverter.toApiModel(pkg)
            if (model != null) {
                session.writeModel(model, PackageChangePasswordModel::class.java)
                result.add(model)
            }
        }
        return result
    }

    // Takes the converter and adapters as parameters, which shadow the same-typed fields.
    private fun convertHosts(
        session: CryptoSession,
        hostConverter: ChangePasswordConverters.HostConverter,
        hostsDbAdapter: HostsDBAdapter,
        sshConfigDbAdapter: SshConfigDBAdapter
    ): MutableList<EntityChangePasswordModel> {
        val result = mutableListOf<EntityChangePasswordModel>()
        for (host in hostsDbAdapter.getItemList(null)) {
            if (isShared(host)) continue
            // With no sshConfigId no lookup happens. Otherwise the id is widened with toLong, so
            // an id of 7 queries getItemByLocalId(7L).
            val sshConfigDBModel = host.sshConfigId?.let {
                sshConfigDbAdapter.getItemByLocalId(it.toLong())
            }
            val hostModel = hostConverter.toApiModel(host)
            // The config is converted only when the lookup produced a row.
            val sshConfigModel = sshConfigDBModel?.let { hostConverter.toSshConfigApiModel(it) }
            if (hostModel != null) {
                session.writeModel(hostModel, HostChangePasswordModel::class.java)
                result.add(hostModel)
            }
            // The config is written whether or not the host conversion succeeded. It is attached
            // only when hostModel is not null.
            if (sshConfigModel != null) {
                session.writeModel(sshConfigModel, HostChangePasswordModel.SshConfig::class.java)
            }
            // The host was already added to result, so setting the field here still reaches the
            // returned object. The assignment also stores null when no config was found.
            hostModel?.sshConfig = sshConfigModel
        }
        return result
    }

    // Group counterpart of convertHosts, again taking converter and adapters as shadowing
    // parameters.
    private fun convertGroups(
        session: CryptoSession,
        groupConverter: ChangePasswordConverters.GroupConverter,
        groupDbAdapter: GroupDBAdapter,
        sshConfigDbAdapter: SshConfigDBAdapter
    ): MutableList<EntityChangePasswordModel> {
        val result = mutableListOf<EntityChangePasswordModel>()
        for (group in groupDbAdapter.getItemList(null)) {
            if (isShared(group)) continue
            // A group without sshConfigId skips the lookup. A present id is converted to Long
            // before querying.
            val sshConfigDBModel = group.sshConfigId?.let {
                sshConfigDbAdapter.getItemByLocalId(it.toLong())
            }
            val groupModel = groupConverter.toApiModel(group)
            val sshConfigModel = sshConfigDBModel?.let { groupConverter.toSshConfigApiModel(it) }
            // Only a non-null group model is written and collected. Its config is handled
            // separately below.
            if (groupModel != null) {
                session.writeModel(groupModel, GroupChangePasswordModel::class.java)
                result.add(groupModel)
            }
            if (sshConfigModel != null) {
                // The config is written under the nested GroupChangePasswordModel.SshConfig class,
                // independently of whether the group model is null.
                session.writeModel(sshConfigModel, GroupChangePasswordModel.SshConfig::class.java)
            }
            // Attachment happens after both writes. A missing config leaves sshConfig set to null
            // on the collected group.
            groupModel?.sshConfig = sshConfigModel
        }
        return result
    }

    // Returns models grouped by kind in this order: keys, certificates, identities, hosts, rules,
    // groups, tags, snippets, known hosts, proxies, packages. For example, three keys of which one
    // is shared contribute two entries at the front. An empty database yields an empty list.
    suspend fun collectAll(): List<EntityChangePasswordModel> {
        // use closes the session on the normal return and when any collector throws. The return
        // inside the block exits collectAll directly, because use is inline.
        createEncryptByAnnotation().use { session ->
            val result = mutableListOf<EntityChangePasswordModel>()
            result.addAll(collectSshKeys(session))
            result.addAll(collectCertificates(session))
            result.addAll(collectIdentities(session))
            result.addAll(collectHosts(session))
            result.addAll(collectRules(session))
            result.addAll(collectGroups(session))
            result.addAll(collectTags(session))
            result.addAll(collectSnippets(session))
            result.addAll(collectKnownHosts(session))
            result.addAll(collectProxies(session))
            result.addAll(collectPackages(session))
            return result
        }
    }
}
