/*
 * Copying entities into a vault over the real database (groups with subgroups,
 * hosts with configs, identities, keys and tags; snippet packages; rules), and the shared to
 * personal transfer of identities and keys.
 */
package app.vault.copy

import app.di.AppDatabaseAccess
import app.vaults.ui.VaultCopyTransfer
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vaultgraph.VaultGraph

/**
 * The tests write to the app's real database singleton. Vault 7 is the usual copy target, and
 * vault 8 is a second target.
 */
@RunWith(RobolectricTestRunner::class)
class VaultCopyTest {

    private val db = AppDatabaseAccess.getInstance()
    private val shared = VaultKeyId(7)

    /**
     * After each test, the copy registries of the personal vault, vault 7 and vault 8 are cleared.
     * This stops copies remembered in one test, such as a key copy reused across identities, from
     * leaking into the next test.
     */
    @After
    fun clearRegistry() = listOf(VaultKeyId.personal(), shared, VaultKeyId(8)).forEach { CopiesRegistries.registryFor(it).clear() }

    /**
     * Saves a key, in the personal vault unless told otherwise, with privateKey "pk-" plus its
     * label. A copy's privateKey can then be matched to its source.
     */
    private fun key(label: String, vault: VaultKeyId = VaultKeyId.personal()) =
        SshKeyDBModel().apply { this.label = label; privateKey = "pk-$label"; vaultKeyId = vault }.also { db.sshKeyDBAdapter.add(it) }

    /**
     * Saves an identity whose title and username are both the given name, linked to keyId when it
     * is not null.
     */
    private fun identity(name: String, keyId: Long?, vault: VaultKeyId = VaultKeyId.personal()) =
        IdentityDBModel().apply { title = name; username = name; sshKeyId = keyId; vaultKeyId = vault }.also { db.identityDBAdapter.add(it) }

    @Test
    fun groupCopyTakesSubgroupsHostsConfigsIdentitiesKeysAndTagsIntoTheVault() {
        // Builds this graph: the group Servers holds the subgroup Web. Web holds the host web1.
        // web1's config, on port 2222, links to the identity deploy, which uses the key main. The
        // host also carries the tag prod.
        val root = GroupDBModel().apply { title = "Servers" }.also { db.groupDBAdapter.add(it) }
        val web = GroupDBModel().apply { title = "Web"; parentGroupId = root.idInDatabase }.also { db.groupDBAdapter.add(it) }
        val id = identity("deploy", key("main").idInDatabase)
        val config = SshRemoteConfigDBModel().apply { port = 2222 }.also { db.sshConfigDBAdapter.add(it) }
        db.sshConfigIdentityDBAdapter.add(SshConfigIdentityDBModel(config.idInDatabase, id.idInDatabase))
        val host = HostDBModel("web1", "10.0.0.5").apply { groupId = web.idInDatabase; sshConfigId = config.idInDatabase }
            .also { db.hostDBAdapter.add(it) }
        val tag = TagDBModel().apply { label = "prod" }.also { db.tagDBAdapter.add(it) }
        db.tagHostDBAdapter.add(TagHostDBModel().apply { tagId = tag.idInDatabase; hostId = host.idInDatabase })

        // Only the root group is passed in. The copier has to find the subgroup, host, config,
        // identity, key and tag link by itself. "credentials_sharing" reappears as the host copy's
        // credentialsMode.
        val copies = EntityListCopier().copyEntities(listOf(root), shared, "credentials_sharing")

        // The result holds copies of the passed entities only. Here that is one group, while the
        // linked entities are looked up in the database.
        val rootCopy = copies.single() as GroupDBModel
        assertEquals("Servers Copy", rootCopy.title)
        // The subgroup copy is found through parent_group_id pointing at the root copy, which
        // shows the tree is rebuilt among the copies.
        val webCopy = db.groupDBAdapter.getItemListWhere("parent_group_id = ?", rootCopy.idInDatabase.toString()).single()
        assertEquals("Web Copy", webCopy.title)
        val hostCopy = db.hostDBAdapter.getItemListWhere("group_id = ?", webCopy.idInDatabase.toString()).single()
        assertEquals("web1 Copy", hostCopy.title)
        assertEquals(shared, hostCopy.vaultKeyId)
        assertTrue(hostCopy.isShared)
        assertEquals("credentials_sharing", hostCopy.credentialsMode)
        // The host copy points to a new config row that keeps port 2222.
        val configCopy = db.sshConfigDBAdapter.getItemByLocalId(hostCopy.sshConfigId!!)
        assertNotEquals(config.idInDatabase, configCopy.idInDatabase)
        assertEquals(2222, configCopy.port)
        // The identity copy is reached through the copied config's config-identity link.
        val idCopy = db.identityDBAdapter.getItemByLocalId(
            db.sshConfigIdentityDBAdapter.findItemBySshConfigId(configCopy.idInDatabase).identityId)
        assertEquals("deploy Copy", idCopy.title)
        assertEquals(shared, idCopy.vaultKeyId)
        val keyCopy = db.sshKeyDBAdapter.getItemByLocalId(idCopy.sshKeyId!!)
        assertEquals("main Copy", keyCopy.label)
        // The key copy keeps the original private key, and only its label gets " Copy".
        assertEquals("pk-main", keyCopy.privateKey)
        assertEquals(shared, keyCopy.vaultKeyId)
        // The tag itself is not copied. The host copy links to the original tag's id.
        assertEquals(listOf(tag.idInDatabase),
            db.tagHostDBAdapter.getItemListWhere("host_id = ?", hostCopy.idInDatabase.toString()).map { it.tagId })
        // The originals stay where they were.
        assertEquals(VaultKeyId.personal(), db.hostDBAdapter.getItemByLocalId(host.idInDatabase).vaultKeyId)
    }

    @Test
    fun packageCopyTakesItsSnippetsAndIdentitiesSharingOneKeyShareOneKeyCopy() {
        val pkg = SnippetPackageDBModel().apply { label = "ops" }.also { db.snippetPackageDBAdapter.add(it) }
        SnippetDBModel("", "uptime").apply { packageId = pkg.idInDatabase }.also { db.snippetDBAdapter.add(it) }
        val k = key("shared-key")
        val a = identity("a", k.idInDatabase)
        val b = identity("b", k.idInDatabase)

        // Copying the package also brings its snippet into vault 7, and the copy's title gets "
        // Copy".
        val pkgCopy = EntityListCopier().copyEntities(listOf<SyncableModel>(pkg), shared).single()
        val snippetCopy = db.snippetDBAdapter.getItemListWhere("package_id = ?", pkgCopy.idInDatabase.toString()).single()
        assertEquals("uptime Copy", snippetCopy.title)
        assertEquals(shared, snippetCopy.vaultKeyId)

        // Both identities use key k. Their copies share one key copy, which differs from k,
        // because the copier remembers the key it already copied for this vault.
        val ids = EntityListCopier().copyEntities(listOf(a, b), shared).map { it as IdentityDBModel }
        assertEquals(2, ids.size)
        assertEquals(ids[0].sshKeyId, ids[1].sshKeyId)
        assertNotEquals(k.idInDatabase, ids[0].sshKeyId)
        // Another vault gets a key copy of its own, not the one made for the first vault.
        val other = EntityListCopier().copyEntities(listOf(a), VaultKeyId(8)).single() as IdentityDBModel
        assertNotEquals(ids[0].sshKeyId, other.sshKeyId)
        assertEquals(shared, db.sshKeyDBAdapter.getItemByLocalId(ids[0].sshKeyId!!).vaultKeyId)
    }

    @Test
    fun ruleCopyCopiesItsHostAndChainCopyDropsUnknownHosts() {
        val host = HostDBModel(null, "10.0.0.9").also { db.hostDBAdapter.add(it) }
        val rule = RuleDBModel(host.idInDatabase, "Local Rule", "127.0.0.1", 5432, "localhost", 5432, "pg")
            .also { db.pfRulesDBAdapter.add(it) }
        // Copying the rule also copies the host it points at, and the rule copy points to that
        // host copy.
        val ruleCopy = EntityListCopier().copyEntities(listOf(rule), shared).single() as RuleDBModel
        assertEquals("pg Copy", ruleCopy.label)
        assertEquals("10.0.0.9 Copy", db.hostDBAdapter.getItemByLocalId(ruleCopy.hostId!!).title)

        // The chain lists the real host id and 999, which has no row.
        val chain = com.server.auditor.ssh.client.database.models.ChainHostsDBModel(host.idInDatabase, "${host.idInDatabase},999")
        // copy() returns a nullable result. Here it returns a chain whose host list keeps one id,
        // because 999 is dropped.
        val chainCopy = ChainHostsCopier(vaultgraph.EntityGraphHelper(), "no_credentials_sharing").copy(chain, shared)!!
        assertEquals(1, chainCopy.chainigHosts.split(",").size)
        // The chain copy is saved in vault 7.
        assertEquals(shared, db.chainHostsDBAdapter.getItemByLocalId(chainCopy.idInDatabase).vaultKeyId)
    }

    @Test
    fun sharedToPersonalTransferMovesIdentityAndKeyAndRepointsLinks() {
        // The key and the identity start in shared vault 7, and a config links to the identity.
        val k = key("team", shared)
        val id = identity("ops", k.idInDatabase, shared)
        val config = SshRemoteConfigDBModel().also { db.sshConfigDBAdapter.add(it) }
        db.sshConfigIdentityDBAdapter.add(SshConfigIdentityDBModel(config.idInDatabase, id.idInDatabase))
        // The graph is built from the identity with the personal vault as target. linkedEntities()
        // gives the list to move.
        val graph = VaultGraph.create(id, "no_credentials_sharing", VaultKeyId.personal())
        val entities = ArrayList<SyncableModel>(graph.linkedEntities())

        val result = VaultCopyTransfer.transferToPersonal(entities, graph, false)

        // Exactly one identity is copied, and its new row lives in the personal vault.
        val newId = result.copiedIdentities.single().copiedId
        assertEquals(VaultKeyId.personal(), db.identityDBAdapter.getItemByLocalId(newId).vaultKeyId)
        // The config's link is repointed from the old identity to the new one.
        assertEquals(newId, db.sshConfigIdentityDBAdapter.findItemBySshConfigId(config.idInDatabase).identityId)
        // The shared identity and key are marked STATUS_DELETED rather than removed, so their rows
        // can still be read.
        assertEquals(SyncableModel.STATUS_DELETED, db.identityDBAdapter.getItemByLocalId(id.idInDatabase).status)
        assertEquals(SyncableModel.STATUS_DELETED, db.sshKeyDBAdapter.getItemByLocalId(k.idInDatabase).status)
        // The personal key copy keeps the label "team" with no " Copy" suffix.
        assertEquals("team", db.sshKeyDBAdapter.getItemByLocalId(result.sshKeyId!!).label)
        // The passed list is changed in place: the original identity is taken out of it.
        assertTrue(entities.none { it.idInDatabase == id.idInDatabase && it is IdentityDBModel })
        // An empty list with a shared-vault graph moves no key, so sshKeyId is null.
        assertNull(VaultCopyTransfer.transferToPersonal(arrayListOf(), VaultGraph.create(id, "", shared), false).sshKeyId)
    }
}
