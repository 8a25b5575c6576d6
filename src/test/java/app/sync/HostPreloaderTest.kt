/*
 * Hosts converted with every row they refer to, preloaded in one batch from the database,
 * and the credentials mode a host entry takes from its group.
 */
package app.sync

import app.di.AppDatabaseAccess
import app.helpers.CredentialsModeResolver
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.HostInteractionDaoRepository

@RunWith(RobolectricTestRunner::class)
class HostPreloaderTest {

    /**
     * Adding a model through an adapter sets its idInDatabase, and the rows added later use those
     * ids as references.
     */
    private val access = AppDatabaseAccess.getInstance()

    @Test
    fun hostsConvertWithTheirConfigsIdentitiesKeysAndProxy() {
        // The group's credentialsMode is what CredentialsModeResolver returns for a host placed in
        // this group.
        val group = GroupDBModel().apply { title = "prod"; credentialsMode = "credentials_sharing" }
        access.groupDBAdapter.add(group)
        val key = SshKeyDBModel().apply { label = "main" }
        val proxyKey = SshKeyDBModel().apply { label = "jump" }
        listOf(key, proxyKey).forEach { access.sshKeyDBAdapter.add(it) }
        val identity = IdentityDBModel().apply { username = "root"; sshKeyId = key.idInDatabase }
        val proxyIdentity = IdentityDBModel().apply { username = "jump"; sshKeyId = proxyKey.idInDatabase }
        val telnetIdentity = IdentityDBModel().apply { username = "admin" }
        listOf(identity, proxyIdentity, telnetIdentity).forEach { access.identityDBAdapter.add(it) }
        // The proxy points to its own identity, which points to its own key, so the host reaches
        // that key only through its SSH config and then the proxy.
        val proxy = ProxyDBModel().apply { host = "bastion"; identityId = proxyIdentity.idInDatabase }
        access.proxyDBAdapter.add(proxy)
        val snippet = SnippetDBModel().apply { title = "motd"; expression = "cat /etc/motd" }
        access.snippetDBAdapter.add(snippet)
        // The SSH config is what links the host to the proxy and to the startup snippet.
        val ssh = SshRemoteConfigDBModel().apply { proxyId = proxy.idInDatabase; startupSnippetId = snippet.idInDatabase }
        access.sshConfigDBAdapter.add(ssh)
        val telnet = TelnetRemoteConfigDBModel()
        access.telnetConfigDBAdapter.add(telnet)
        // Identities are attached to configs through join rows, one for the SSH config and one
        // shared row for the telnet config.
        access.sshConfigIdentityDBAdapter.add(SshConfigIdentityDBModel(ssh.idInDatabase, identity.idInDatabase))
        access.sharedTelnetConfigIdentityDBAdapter.add(
            SharedTelnetConfigIdentityDBModel(telnet.idInDatabase, telnetIdentity.idInDatabase)
        )
        // The host refers to its group and both configs by local id; idOnServer 12 is the id under
        // which its interaction is saved.
        val hostRow = HostDBModel("web", "10.0.0.5").apply {
            groupId = group.idInDatabase; sshConfigId = ssh.idInDatabase
            telnetConfigId = telnet.idInDatabase; idOnServer = 12
        }
        access.hostDBAdapter.add(hostRow)
        // The interaction is stored under the host's server id, not its local id, and the
        // converted host picks it up through idOnServer.
        runBlocking { HostInteractionDaoRepository.getInstance().save(12, "2026-01-02 03:04:05") }

        // This host is the only row that is not deleted, so single() fails if convertHosts drops
        // or duplicates it; every related row below has to arrive through this one conversion.
        val host = HostPreloader().convertHosts(access.hostDBAdapter.itemListWhichNotDeleted).single()

        assertEquals("web", host.title)
        assertEquals("prod", host.group.title)
        assertEquals("root", host.sshIdentity.username)
        assertEquals("main", host.sshKey.label)
        assertEquals("jump", host.proxyIdentity.username)
        // The proxy identity is reached only through the proxy; its key must be preloaded too.
        assertEquals("jump", host.proxyKey.label)
        assertEquals("motd", host.startupSnippet.title)
        assertEquals("admin", host.telnetIdentity.username)
        assertEquals("2026-01-02 03:04:05", host.interaction.interactedAt)
        // The resolver reads the mode through the host's group.
        assertEquals("credentials_sharing", CredentialsModeResolver().getCredentialsModeFromHostEntry(host))
    }

    @Test
    fun emptyBatchAndHostsWithoutReferences() {
        // An empty input list gives an empty result.
        assertTrue(HostPreloader().convertHosts(emptyList()).isEmpty())
        // A host that was never stored and has no references converts with a null group and
        // identity, and the resolver then returns null.
        val host = HostPreloader().convertHosts(listOf(HostDBModel("bare", "h"))).single()
        assertNull(host.group)
        assertNull(host.sshIdentity)
        assertNull(CredentialsModeResolver().getCredentialsModeFromHostEntry(host))
    }
}
