/*
 * The vault's tables bundled for the navigation screens: the DB adapters of groups, configs,
 * hosts, identities, rules, tags, snippets, proxies, known hosts, chains, keys and certificates,
 * read on the given dispatcher.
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
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Holds the adapters and the dispatcher as public read-only properties and has no behaviour of its
 * own, so callers reach each table's adapter straight through the bundle. It opens no database and
 * switches no thread itself; the dispatcher is only carried for callers to run their reads on. No
 * parameter has a default, so adding a table means adding a constructor parameter that every place
 * building the bundle must then pass.
 */
class HostsSnippetsRepositoryBundle(
    val groupDBAdapter: GroupDBAdapter,
    val sshConfigDBAdapter: SshConfigDBAdapter,
    val telnetConfigDBAdapter: TelnetConfigDBAdapter,
    val hostDBAdapter: HostsDBAdapter,
    val identityDBAdapter: IdentityDBAdapter,
    val pfRulesDBAdapter: PFRulesDBAdapter,
    val tagDBAdapter: TagDBAdapter,
    val tagHostDBAdapter: TagHostDBAdapter,
    val snippetHostDBAdapter: SnippetHostDBAdapter,
    val proxyDBAdapter: ProxyDBAdapter,
    val snippetDBAdapter: SnippetDBAdapter,
    val knownHostsDBAdapter: KnownHostsDBAdapter,
    val chainHostsDBAdapter: ChainHostsDBAdapter,
    val sshKeyDBAdapter: SshKeyDBAdapter,
    val sshCertificateDBAdapter: SshCertificateDBAdapter,
    val snippetPackageDBAdapter: SnippetPackageDBAdapter,
    val dispatcher: CoroutineDispatcher
)
