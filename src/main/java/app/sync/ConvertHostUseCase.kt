/*
 * Builds one Host from its row and a batch's preloaded rows: the group, the local config, the SSH
 * config with the identity it signs in with (its own link first, else the shared vault's), that
 * identity's key, the proxy with its identity and key, the startup snippet, the Telnet config with
 * its identity, and the last interaction.
 */
package app.sync

import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.HostInteraction

class ConvertHostUseCase {

    fun convert(model: HostDBModel, data: HostPreloader.PreloadedData): Host? {
        val sshConfig = model.sshConfigId?.let { data.sshConfigs[it] }
        val telnetConfig = model.telnetConfigId?.let { data.telnetConfigs[it] }
        val sshIdentity = model.sshConfigId?.let { id ->
            (data.sshConfigIdentities[id]?.identityId ?: data.sharedSshConfigIdentities[id]?.identityId)
                ?.let { data.identities[it] }
        }
        val telnetIdentity = model.telnetConfigId?.let { id ->
            (data.telnetConfigIdentities[id]?.identityId ?: data.sharedTelnetConfigIdentities[id]?.identityId)
                ?.let { data.identities[it] }
        }
        val proxy = sshConfig?.proxyId?.let { data.proxies[it] }
        val proxyIdentity = proxy?.identityId?.let { data.identities[it] }
        val localConfig = model.localConfigId?.let { data.localConfigs[it] }
        val snippetId = sshConfig?.startupSnippetId ?: localConfig?.startupSnippetId
        return Host(model.address).apply {
            id = model.idInDatabase
            idOnServer = model.idOnServer
            title = model.title
            isShared = model.isShared
            credentialsMode = model.credentialsMode
            osModelType = model.osModelType
            group = model.groupId?.let { data.groups[it] }
            this.localConfig = localConfig
            this.sshConfig = sshConfig
            this.sshIdentity = sshIdentity
            sshKey = keyOf(sshIdentity, data)
            this.proxy = proxy
            this.proxyIdentity = proxyIdentity
            proxyKey = keyOf(proxyIdentity, data)
            startupSnippet = snippetId?.let { data.snippets[it] }
            this.telnetConfig = telnetConfig
            this.telnetIdentity = telnetIdentity
            interaction = data.hostInteractions[model.idOnServer] as? HostInteraction
        }
    }

    /** The identity's key: its SSH key, else its hardware key. */
    private fun keyOf(identity: IdentityDBModel?, data: HostPreloader.PreloadedData): SshKeyDBModel? =
        identity?.let { (it.sshKeyId ?: it.biometricKeyId)?.let { keyId -> data.sshKeys[keyId] } }
}
