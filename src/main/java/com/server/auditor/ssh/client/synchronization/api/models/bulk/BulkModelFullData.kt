/*
 * What the server holds after a bulk exchange: every synced entity, kind by kind, with its remote
 * id and update time.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk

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
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BulkModelFullData(
    @SerialName("groups") val groups: List<GroupFullData> = emptyList(),
    @SerialName("ssh_configs") val sshConfigs: List<SshConfigFullData> = emptyList(),
    @SerialName("telnet_configs") val telnetConfigs: List<TelnetConfigFullData> = emptyList(),
    @SerialName("hosts") val hosts: List<HostFullData> = emptyList(),
    @SerialName("ssh_identities") val sshIdentities: List<IdentityFullData> = emptyList(),
    @SerialName("pf_rules") val pfRules: List<RuleFullData> = emptyList(),
    @SerialName("tags") val tags: List<TagFullData> = emptyList(),
    @SerialName("tag_hosts") val tagHosts: List<TagHostFullData> = emptyList(),
    @SerialName("snippet_hosts") val snippetHosts: List<SnippetHostFullData> = emptyList(),
    @SerialName("proxies") val proxies: List<ProxyFullData> = emptyList(),
    @SerialName("snippets") val snippets: List<SnippetFullData> = emptyList(),
    @SerialName("known_hosts") val knownHosts: List<KnownHostFullData> = emptyList(),
    @SerialName("chain_hosts") val chainHosts: List<ChainHostFullData> = emptyList(),
    @SerialName("ssh_keys") val sshKeys: List<SshKeyFullData> = emptyList(),
    @SerialName("certificate_set") val certificateSet: List<SshCertificateFullData> = emptyList(),
    @SerialName("packages") val packages: List<PackageFullData> = emptyList()
)
