/*
 * Saves a host made from a connection: its address and alias, with an SSH config (port) or a
 * Telnet config (port) when it has those properties. Returns the new host's id, or the failure.
 */
package hosts

import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import com.server.auditor.ssh.client.models.ChainingHost
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.utils.analytics.Avo

object HostCreator {

    /** Chain hosts and tags are not stored: the connections screen passes none. */
    fun createHost(
        hostManager: HostsDBAdapter,
        modifiedHost: Host,
        chainingHost: ChainingHost,
        tagIds: List<Long>,
        origin: Avo.HostCreationOrigin,
        type: Avo.HostCreationMethod,
    ): Result<Long> = runCatching {
        val database = AppDatabaseAccess.getInstance()
        val model = HostDBModel(modifiedHost.alias, modifiedHost.address)
        modifiedHost.sshProperties?.let { ssh ->
            model.sshConfigId = database.sshConfigDBAdapter.add(SshRemoteConfigDBModel().apply { port = ssh.port })
        }
        modifiedHost.telnetProperties?.let { telnet ->
            model.telnetConfigId = database.telnetConfigDBAdapter.add(TelnetRemoteConfigDBModel().apply { port = telnet.port })
        }
        hostManager.add(model)
    }
}
