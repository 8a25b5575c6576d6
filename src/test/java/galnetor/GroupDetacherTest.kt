/*
 * A group moved into a vault drops its parent link when the parent stays behind in another vault,
 * and keeps it when the parent already lives in the target vault.
 */
package galnetor

import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.ui.vaults.data.VaultKeyId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vaultgraph.VaultGraph

/**
 * Stores a parent group and a child group, builds a vault graph from the child alone with the
 * shared vault as target, and runs GroupDetacher on the child. Whether the stored parent link
 * survives depends only on which vault the parent row is in.
 */
@RunWith(RobolectricTestRunner::class)
class GroupDetacherTest {

    private val db = AppDatabaseAccess.getInstance()
    private val shared = VaultKeyId(7)

    /**
     * Inserts at once, so the returned model already carries the id a child can point at.
     */
    private fun group(title: String, vault: VaultKeyId, parent: Long? = null) = GroupDBModel().apply {
        this.title = title; vaultKeyId = vault; parentGroupId = parent
    }.also { db.groupDBAdapter.add(it) }

    @Test
    fun parentLeftInAnotherVaultIsDetached() {
        val parent = group("Servers", VaultKeyId.personal())
        val child = group("Web", VaultKeyId.personal(), parent.idInDatabase)
        // The graph is created from the child only, so the parent is not part of the move.
        GroupDetacher(child, VaultGraph.create(child, "no_credentials_sharing", shared)).detachParentGroup()
        // The row is read back from the database, so the assertions see what detachParentGroup
        // stored, not the in-memory model.
        val stored = db.groupDBAdapter.getItemByLocalId(child.idInDatabase)!!
        assertNull(stored.parentGroupId)
        // Besides the cleared link, the stored row's status must read 1.
        assertEquals(1, stored.status)
    }

    @Test
    fun parentInTheTargetVaultIsKept() {
        val parent = group("Servers", shared)
        val child = group("Web", VaultKeyId.personal(), parent.idInDatabase)
        GroupDetacher(child, VaultGraph.create(child, "no_credentials_sharing", shared)).detachParentGroup()
        // The parent already lives in the target vault, so the link is kept.
        assertEquals(parent.idInDatabase, db.groupDBAdapter.getItemByLocalId(child.idInDatabase).parentGroupId)
    }
}
