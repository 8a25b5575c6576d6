/*
 * Holds shared helpers over identity, shared-identity, proxy, host and group storage, all reached
 * through adapters captured once in a companion object. Deleting a shared SSH or Telnet identity
 * link first posts a plain config-to-identity link through the API if none exists locally, and
 * only then deletes the shared link. The two key-usage checks run the same two-pass test over bulk
 * or full-data sync models: first collect the identities that reference the key, then ask whether
 * any proxy references one of them. The group and host scan matches linked config ids and proxies
 * to mark groups in a selection.
 */
package app.helpers

import app.di.AppDatabaseAccess
import app.sync.HostPreloader
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedSshConfigIdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedTelnetConfigIdentityDBAdapter
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.HostAndGroupSelection
import com.server.auditor.ssh.client.synchronization.api.adapters.SshConfigIdentityApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.TelnetConfigIdentityApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.credentialssharing.SharedSshConfigIdentityApiAdapter
import com.server.auditor.ssh.client.synchronization.api.adapters.credentialssharing.SharedTelnetConfigIdentityApiAdapter
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData

abstract class IdentityAdapters {

    companion object {

        /**
         * Every adapter in this companion is looked up from AppDatabaseAccess once, when the
         * companion is first initialized, and all later calls reuse it.
         */
        private val sharedSshIdentityApi: SharedSshConfigIdentityApiAdapter =
            AppDatabaseAccess.getInstance().sharedSshConfigIdentityApiAdapter
        private val sharedTelnetIdentityApi: SharedTelnetConfigIdentityApiAdapter =
            AppDatabaseAccess.getInstance().sharedTelnetConfigIdentityApiAdapter
        private val sharedSshIdentityDb: SharedSshConfigIdentityDBAdapter =
            AppDatabaseAccess.getInstance().sharedSshConfigIdentityDBAdapter
        private val sharedTelnetIdentityDb: SharedTelnetConfigIdentityDBAdapter =
            AppDatabaseAccess.getInstance().sharedTelnetConfigIdentityDBAdapter

        private val sshIdentityDb: SshConfigIdentityDBAdapter =
            AppDatabaseAccess.getInstance().sshConfigIdentityDBAdapter

        private val sshIdentityApi: SshConfigIdentityApiAdapter =
            AppDatabaseAccess.getInstance().sshConfigIdentityApiAdapter

        private val telnetIdentityDb: TelnetConfigIdentityDBAdapter =
            AppDatabaseAccess.getInstance().telnetConfigIdentityDBAdapter

        private val telnetIdentityApi: TelnetConfigIdentityApiAdapter =
            AppDatabaseAccess.getInstance().telnetConfigIdentityApiAdapter

        private val credentialsModeResolver = CredentialsModeResolver()

        private val proxyDb: ProxyDBAdapter = AppDatabaseAccess.getInstance().proxyDBAdapter

        private val hostDb: HostsDBAdapter = AppDatabaseAccess.getInstance().hostDBAdapter

        private val hostRepository = HostPreloader()

        private val groupDb: GroupDBAdapter = AppDatabaseAccess.getInstance().groupDBAdapter

        /**
         * Null input does nothing. Otherwise it looks up the plain SSH config identity for the
         * same config id and passes the result on, so a link is posted only when no local record
         * was found.
         */
        private fun syncSshIdentity(model: SharedSshConfigIdentityDBModel?) {
            model ?: return
            val sshConfig = sshIdentityDb.findItemBySshConfigId(model.sshConfigId)
            postSshConfigIfMissing(sshConfig, model.sshConfigId, model.identityId)
        }

        /**
         * Telnet counterpart of syncSshIdentity, keyed by telnetConfigId instead of sshConfigId.
         */
        private fun syncTelnetIdentity(model: SharedTelnetConfigIdentityDBModel?) {
            model ?: return
            val telnetConfig =
                telnetIdentityDb.findItemByTelnetConfigId(model.telnetConfigId)
            postTelnetConfigIfMissing(telnetConfig, model.telnetConfigId, model.identityId)
        }

        private fun onSharedSshChanged(model: SharedSshConfigIdentityDBModel?) {
            syncSshIdentity(model)
        }

        private fun onSharedTelnetChanged(model: SharedTelnetConfigIdentityDBModel?) {
            syncTelnetIdentity(model)
        }

        /**
         * Builds and posts a new link from sshConfigId and identityId only when model is null; an
         * existing record is left as it is.
         */
        private fun postSshConfigIfMissing(
            model: SshConfigIdentityDBModel?,
            sshConfigId: Long,
            identityId: Long
        ) {
            if (model == null) {
                val sshConfigIdentity = SshConfigIdentityDBModel(sshConfigId, identityId)
                sshIdentityApi.postItem(sshConfigIdentity)
            }
        }

        private fun postTelnetConfigIfMissing(
            model: TelnetConfigIdentityDBModel?,
            telnetConfigId: Long,
            identityId: Long
        ) {
            if (model == null) {
                val telnetConfigIdentity = TelnetConfigIdentityDBModel(telnetConfigId, identityId)
                telnetIdentityApi.postItem(telnetConfigIdentity)
            }
        }

        /**
         * Scans the non-deleted shared Telnet links in order and returns the first one with this
         * config id, or null when none match.
         */
        fun findSharedTelnetByConfigId(configId: Long): SharedTelnetConfigIdentityDBModel? {
            return sharedTelnetIdentityDb.itemListWhichNotDeleted
                .firstOrNull { it.telnetConfigId == configId }
        }

        /**
         * Returns true only when some proxy references an identity that references this key; an
         * identity that uses the key with no proxy pointing at it still gives false. Ids come in
         * two forms: a String is matched against localId and a Number against remoteId; ids of any
         * other type, including null, are skipped.
         */
        fun isKeyUsedByBulk(
            sshKey: SshKeyBulk,
            proxies: List<ProxyBulk>,
            identities: List<IdentityBulk>
        ): Boolean {
            val identitiesUsingKey = mutableListOf<IdentityBulk>()

            identities.forEach { identity ->
                when (val sshKeyId = identity.sshKeyId) {
                    is String -> {
                        // A string id points to a local record; its number follows the slash
                        val sshKeyIdValue = sshKeyId.substringAfter("/").toLongOrNull() ?: -1L
                        // A null localId never matches. Example: with a key localId of 7, the id
                        // "k/7" gives 7 and matches; "7" also gives 7, because substringAfter
                        // returns the whole string when there is no slash; "k/x" gives -1.
                        if (sshKey.localId != null && sshKeyIdValue == sshKey.localId && !identitiesUsingKey.contains(
                                identity
                            )
                        ) {
                            identitiesUsingKey.add(identity)
                        }
                    }

                    is Number -> {
                        // Any Number is converted to Long before it is compared, and toLong
                        // truncates a Double. A null remoteId on the key never matches.
                        val longSshKeyId = sshKeyId.toLong()
                        if (sshKey.remoteId != null && longSshKeyId == sshKey.remoteId && !identitiesUsingKey.contains(
                                identity
                            )
                        ) {
                            identitiesUsingKey.add(identity)
                        }
                    }
                }
            }

            // In the second pass, proxies use the same String/Number split for identityId, matched
            // against the localId or remoteId of the identities collected above; the first hit
            // returns true at once.
            proxies.forEach { proxy ->
                when (val identityId = proxy.identityId) {
                    is String -> {
                        // A proxy id whose part after the slash isn't a number becomes -1.
                        val proxyIdentityId = identityId.substringAfter("/").toLongOrNull() ?: -1L
                        if (identitiesUsingKey.any { it.localId == proxyIdentityId }) {
                            return true
                        }
                    }

                    is Number -> {
                        val longIdentityId = identityId.toLong()
                        if (identitiesUsingKey.any { it.remoteId == longIdentityId }) {
                            return true
                        }
                    }
                }
            }

            return false
        }

        /**
         * Same two-pass test as isKeyUsedByBulk, but full-data models carry id objects, so both
         * passes compare their id fields directly, with no local/remote split. Proxies with a null
         * identityId are skipped.
         */
        fun isKeyUsedByFullData(
            sshKey: SshKeyFullData,
            proxies: List<ProxyFullData>,
            identities: List<IdentityFullData>
        ): Boolean {
            val identitiesUsingKey = mutableListOf<IdentityFullData>()

            identities.forEach { identity ->
                if (identity.sshKeyId?.id == sshKey.id && !identitiesUsingKey.contains(identity)) {
                    identitiesUsingKey.add(identity)
                }
            }

            proxies.forEach { proxy ->
                proxy.identityId?.let { identityId ->
                    if (identitiesUsingKey.any { it.id == identityId.id }) {
                        return true
                    }
                }
            }

            return false
        }

        /**
         * Does nothing when no shared link exists for this id. Order matters: syncSshIdentity
         * posts a plain link for the same config and identity, if one is missing, before the
         * shared link is deleted through the API.
         */
        fun deleteSharedSshIdentity(sharedSshConfigId: Long) {
            val sharedIdentity = sharedSshIdentityDb
                .findItemBySharedSshConfigId(sharedSshConfigId)
            if (sharedIdentity != null) {
                onSharedSshChanged(sharedIdentity)
                sharedSshIdentityApi.deleteItem(sharedIdentity)
            }
        }

        /**
         * Telnet counterpart of deleteSharedSshIdentity, with the same post-then-delete order.
         */
        fun deleteSharedTelnetIdentity(sharedTelnetConfigId: Long) {
            val sharedIdentity = sharedTelnetIdentityDb
                .findItemBySharedTelnetConfigId(sharedTelnetConfigId)
            if (sharedIdentity != null) {
                onSharedTelnetChanged(sharedIdentity)
                sharedTelnetIdentityApi.deleteItem(sharedIdentity)
            }
        }

        /**
         * Marks groups tied to this identity in a HostAndGroupSelection. A group is marked when
         * its SSH or Telnet config id matches a shared link of the identity, or when its SSH
         * config's proxy is one of the identity's shared proxies. A host matched by SSH or Telnet
         * config id marks its parent group instead. Several matches may mark the same group more
         * than once. Returns the selection so the caller can act on the marked groups.
         */
        fun removeIdentityFromGroupsAndHosts(identityId: Long): HostAndGroupSelection {
            val sshIdentities =
                sharedSshIdentityDb.listAllKindItemsByIdentityId(identityId)
            val telnetIdentities =
                sharedTelnetIdentityDb.listAllKindItemsByIdentityId(identityId)
            // The filter is a raw where-clause string. For identityId 5 it reads identity_id==5
            // and is_shared==1, so only shared proxies of this identity are loaded.
            val proxies =
                proxyDb.getItemList(
                    String.format("%s==%s and %s==%s", "identity_id", identityId, "is_shared", 1)
                )
            val groups = groupDb.itemListWhichNotDeleted
            val hosts = hostDb.itemListWhichNotDeleted
            val hostAndGroupSelection = HostAndGroupSelection()

            groups.forEach { group ->
                sshIdentities.forEach { sshIdentity ->
                    if (group.sshConfigId != null && group.sshConfigId == sshIdentity.sshConfigId) {
                        hostAndGroupSelection.setSelected(group, true)
                    }
                }

                telnetIdentities.forEach { telnetIdentity ->
                    if (group.telnetConfigId != null && group.telnetConfigId == telnetIdentity.telnetConfigId) {
                        hostAndGroupSelection.setSelected(group, true)
                    }
                }

                proxies.forEach { proxy ->
                    val sshRemoteConfigAdapter = AppDatabaseAccess.getInstance().sshConfigDBAdapter
                    // Groups with no SSH config are skipped. Otherwise the group's SSH remote
                    // config is loaded by local id, and its proxyId is compared with the proxy's
                    // database id.
                    group.sshConfigId?.let { sshConfigId ->
                        val sshConfig =
                            sshRemoteConfigAdapter.getItemByLocalId(sshConfigId) as SshRemoteConfigDBModel
                        if (sshConfig.proxyId != null && sshConfig.proxyId == proxy.idInDatabase) {
                            hostAndGroupSelection.setSelected(group, true)
                        }
                    }
                }
            }

            hosts.forEach { host ->
                sshIdentities.forEach { sshIdentity ->
                    if (host.sshConfigId != null && host.sshConfigId == sshIdentity.sshConfigId) {
                        // A host outside any group, or whose group id finds no record, marks
                        // nothing.
                        val groupId = host.groupId
                        if (groupId != null) {
                            groupDb.getItemByLocalId(groupId)?.let {
                                hostAndGroupSelection.setSelected(it, true)
                            }
                        }
                    }
                }

                telnetIdentities.forEach { telnetIdentity ->
                    if (host.telnetConfigId != null && host.telnetConfigId == telnetIdentity.telnetConfigId) {
                        val groupId = host.groupId
                        if (groupId != null) {
                            groupDb.getItemByLocalId(groupId)?.let {
                                hostAndGroupSelection.setSelected(it, true)
                            }
                        }
                    }
                }
            }
            return hostAndGroupSelection
        }
    }
}
