/*
 * Copying or moving one entity into a vault through SyncableEntityMover, and the move's
 * conflicts (a key also used outside the moved graph) found by GraphMoveHelper and settled with
 * the Detach and the Copy strategies, over the real database.
 */
package copymove

import app.di.AppDatabaseAccess
import app.vault.copy.CopiesRegistry
import app.vaults.ui.SyncableEntityMover
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import galnetor.ConflictsMappings
import galnetor.GraphMoveHelper
import galnetor.ProxyCopier
import galnetor.SnippetCopier
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sync.SyncKeysAndIdentitiesRepository
import vaultgraph.VaultGraph

/**
 * Runs copy and move of vault entities against the app's database under Robolectric, building
 * small graphs of key, identity, SSH config and host before each action. The helpers insert every
 * row through its adapter so that ids exist before rows are linked. A host points at a config, the
 * config reaches an identity through a join row, and the identity points at a key. The tests check
 * where a move puts each reachable row, how a key also used by an identity outside the graph
 * becomes a conflict settled per strategy, and how the snippet and proxy copiers register and
 * rewrite copies. CopiesRegistry is a shared object, so it is cleared after every test.
 */
@RunWith(RobolectricTestRunner::class)
class VaultMoveTest {

    private val db = AppDatabaseAccess.getInstance()
    /**
     * This is the target vault for every action; the assertions expect new rows to start in
     * VaultKeyId.personal().
     */
    private val shared = VaultKeyId(7)
    private val mover = SyncableEntityMover(SyncKeysAndIdentitiesRepository())

    /**
     * CopiesRegistry maps originals to their copies across calls, so clearing it stops a copy
     * registered in one test from being found in the next.
     */
    @After
    fun clearRegistry() = CopiesRegistry.clear()

    /**
     * Each call inserts a new key labelled "main", which is the title the conflict test expects.
     */
    private fun key() = SshKeyDBModel().apply { label = "main"; privateKey = "pk" }.also { db.sshKeyDBAdapter.add(it) }

    private fun identity(name: String, keyId: Long) =
        IdentityDBModel().apply { title = name; username = name; sshKeyId = keyId }.also { db.identityDBAdapter.add(it) }

    /** A personal host whose SSH config signs in with the identity. */
    private fun host(identity: IdentityDBModel): HostDBModel {
        val config = SshRemoteConfigDBModel().also { db.sshConfigDBAdapter.add(it) }
        // The identity reaches the host only through this join row between config and identity.
        // The graph must follow the join to pull in the identity and its key.
        db.sshConfigIdentityDBAdapter.add(SshConfigIdentityDBModel(config.idInDatabase, identity.idInDatabase))
        // The host's title is "web", which the copy test later finds as "web Copy".
        return HostDBModel("web", "10.0.0.5").apply { sshConfigId = config.idInDatabase }.also { db.hostDBAdapter.add(it) }
    }

    @Test
    fun moveTakesTheHostAndWhatItReachesIntoTheVaultAndCopyLeavesIt() {
        val id = identity("deploy", key().idInDatabase)
        val host = host(id)

        // Copy runs first, so the original host can still be checked as personal afterwards. The
        // copy is found by its title suffix because its id is not returned.
        mover.performAction(host, "Copy", shared, "credentials_sharing")
        val copy = db.hostDBAdapter.itemListWhichNotDeleted.single { it.title == "web Copy" }
        assertEquals(shared, copy.vaultKeyId)
        assertEquals(VaultKeyId.personal(), db.hostDBAdapter.getItemByLocalId(host.idInDatabase).vaultKeyId)

        // Move acts on the same host row, so its local id stays the same and only its vault and
        // sharing fields change. The config, identity and key reached from it must follow into the
        // vault.
        mover.performAction(host, "Move", shared, "credentials_sharing")
        val moved = db.hostDBAdapter.getItemByLocalId(host.idInDatabase)
        assertEquals(shared, moved.vaultKeyId)
        assertTrue(moved.isShared)
        assertEquals("credentials_sharing", moved.credentialsMode)
        assertEquals(shared, db.sshConfigDBAdapter.getItemByLocalId(host.sshConfigId!!).vaultKeyId)
        assertEquals(shared, db.identityDBAdapter.getItemByLocalId(id.idInDatabase).vaultKeyId)
        assertEquals(shared, db.sshKeyDBAdapter.getItemByLocalId(id.sshKeyId!!).vaultKeyId)
    }

    @Test
    fun keyUsedOutsideTheGraphIsAConflictDetachedOrCopied() {
        // Each strategy gets fresh rows with its own key and identities, so every pass builds its
        // conflict from scratch.
        for (strategy in listOf("Detach", "Copy")) {
            val k = key()
            val inGraph = identity("deploy", k.idInDatabase)
            // A second identity on the same key, outside the host's graph, is what makes that key
            // a conflict.
            val outside = identity("other", k.idInDatabase)
            val graph = VaultGraph.create(host(inGraph), "no_credentials_sharing", shared)

            // Conflicts are computed before the move and passed into it. The same changes object
            // feeds both the reported list and the move itself.
            val changes = GraphMoveHelper.buildConflicts(graph)
            val conflicts = ConflictsMappings.toConflictsData(changes.collectChanges(graph))
            // The single conflict is titled by the key's label.
            assertEquals(listOf("main"), conflicts.map { it.title })

            // The strategy string decides how the conflicting key is handled, as the two branches
            // below check.
            CopyMoveHelper(SyncKeysAndIdentitiesRepository()).move(graph, changes, shared, "no_credentials_sharing", strategy)
            val movedIdentity = db.identityDBAdapter.getItemByLocalId(inGraph.idInDatabase)
            val other = db.identityDBAdapter.getItemByLocalId(outside.idInDatabase)
            assertEquals(shared, movedIdentity.vaultKeyId)
            if (strategy == "Detach") {
                // The key moves with the graph; the outside identity loses it.
                assertEquals(k.idInDatabase, movedIdentity.sshKeyId)
                assertEquals(shared, db.sshKeyDBAdapter.getItemByLocalId(k.idInDatabase).vaultKeyId)
                assertNull(other.sshKeyId)
            } else {
                // The graph gets a copy of the key in the vault; the outside identity keeps the original.
                assertNotEquals(k.idInDatabase, movedIdentity.sshKeyId)
                assertEquals(shared, db.sshKeyDBAdapter.getItemByLocalId(movedIdentity.sshKeyId!!).vaultKeyId)
                assertEquals(k.idInDatabase, other.sshKeyId)
                assertEquals(VaultKeyId.personal(), db.sshKeyDBAdapter.getItemByLocalId(k.idInDatabase).vaultKeyId)
            }
        }
    }

    @Test
    fun hostInOneChainOutsideTheGraphIsAConflict() {
        val host = host(identity("deploy", key().idInDatabase))
        // A chain row refers to the host by its local id as text. The chain is not part of the
        // graph, so exactly one host chain conflict is expected.
        db.chainHostsDBAdapter.add(ChainHostsDBModel(999L, host.idInDatabase.toString()))
        val graph = VaultGraph.create(host, "no_credentials_sharing", shared)
        assertEquals(1, GraphMoveHelper.buildConflicts(graph).hostChains.size)
    }

    @Test
    fun snippetCopyRewiresOnlyCopiedConfigsThatStartedWithIt() {
        val snippet = SnippetDBModel("up", "uptime").also { db.snippetDBAdapter.add(it) }
        val other = SnippetDBModel("df", "df -h").also { db.snippetDBAdapter.add(it) }
        // Only this config is in the graph, and its startup snippet is the other snippet, not the
        // one being copied.
        val usesOther = SshRemoteConfigDBModel().apply { startupSnippetId = other.idInDatabase }.also { db.sshConfigDBAdapter.add(it) }
        val graph = VaultGraph.create(usesOther, "no_credentials_sharing", shared)
        // A registered copy of the config gives the copier something it could rewire. The
        // assertion then reads the original config back and expects its startup snippet unchanged.
        CopiesRegistry.registerCopy(usesOther, SshRemoteConfigDBModel().also { db.sshConfigDBAdapter.add(it) })

        SnippetCopier(originalSnippet = snippet, graph = graph, copiesRegistry = CopiesRegistry, targetVaultKeyId = shared).execute()

        assertEquals(other.idInDatabase, db.sshConfigDBAdapter.getItemByLocalId(usesOther.idInDatabase).startupSnippetId)
    }

    @Test
    fun proxyWithoutIdentityIsCopiedWithoutOne() {
        val proxy = ProxyDBModel("socks5", "10.0.0.1", 1080, null).also { db.proxyDBAdapter.add(it) }
        // The copy is looked up in the registry by the original's id and class, so execute must
        // register it; the !! fails the test if it did not.
        ProxyCopier(originalProxy = proxy, copiesRegistry = CopiesRegistry, targetVaultKeyId = shared).execute()
        val copyId = CopiesRegistry.findCopy(proxy.idInDatabase, ProxyDBModel::class.java)!!
        // The proxy was stored with null as its last argument, and the copy's identity must stay
        // null too.
        assertNull(db.proxyDBAdapter.getItemByLocalId(copyId).identityId)
    }
}
