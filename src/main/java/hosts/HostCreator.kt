/*
 * Saves a host made from a connection or from the new host editor: its address and alias, with an
 * SSH config (port) and the host's own identity (username, password) when it has them, or a Telnet
 * config (port). The rows go into the default vault with the changed status, which the next sync
 * uploads. Returns the new host's id, or the failure.
 */
package hosts

import app.di.AppDatabaseAccess
import app.vaults.ui.VaultKeyIdProvider
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.utils.analytics.Avo

object HostCreator {

    /** Chain hosts and tags are not stored: the callers pass none. */
    fun createHost(
        hostManager: HostsDBAdapter,
        modifiedHost: Host,
        chainingHost: ChainingHost,
        tagIds: List<Long>,
        origin: Avo.HostCreationOrigin,
        type: Avo.HostCreationMethod,
    ): Result<Long> = runCatching {
        val database = AppDatabaseAccess.getInstance()
        val vault = VaultKeyIdProvider.getDefaultKeyId()
        val model = HostDBModel(modifiedHost.alias, modifiedHost.address).apply { vaultKeyId = vault }
        modifiedHost.sshProperties?.let { ssh ->
            val configId = database.sshConfigDBAdapter.add(SshRemoteConfigDBModel().apply { port = ssh.port; vaultKeyId = vault })
            model.sshConfigId = configId
            modifiedHost.sshIdentity?.let { identity ->
                identity.vaultKeyId = vault
                val identityId = database.identityApiAdapter.postItem(identity)
                database.sshConfigIdentityApiAdapter.postItem(SshConfigIdentityDBModel(configId, identityId).apply { vaultKeyId = vault })
            }
        }
        modifiedHost.telnetProperties?.let { telnet ->
            model.telnetConfigId = database.telnetConfigDBAdapter.add(TelnetRemoteConfigDBModel().apply { port = telnet.port; vaultKeyId = vault })
        }
        hostManager.add(model)
    }
}
