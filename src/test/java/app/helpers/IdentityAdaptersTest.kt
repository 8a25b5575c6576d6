/*
 * The identity helpers: a key counts as used only when a proxy reaches it through an identity, with
 * bulk ids as local "kind/id" strings or remote numbers, or as full-data references; deleting a
 * shared identity link first leaves a plain link for the same config.
 */
package app.helpers

import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyBulk
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IdentityAdaptersTest {

    @Test
    fun keyIsUsedOnlyThroughAProxyAndDeletingASharedLinkLeavesAPlainOne() {
        val key = SshKeyBulk(localId = 7, remoteId = 70)
        val local = IdentityBulk(sshKeyId = "ssh_key/7", localId = 3)
        val remote = IdentityBulk(sshKeyId = 70, remoteId = 30)
        assertFalse(IdentityAdapters.isKeyUsedByBulk(key, listOf(ProxyBulk("identity/4")), listOf(local, remote)))
        assertTrue(IdentityAdapters.isKeyUsedByBulk(key, listOf(ProxyBulk("identity/3")), listOf(local)))
        assertTrue(IdentityAdapters.isKeyUsedByBulk(key, listOf(ProxyBulk(30L)), listOf(remote)))
        assertFalse(IdentityAdapters.isKeyUsedByBulk(key, listOf(ProxyBulk(null)), listOf(local, remote)))

        val fullKey = SshKeyFullData(5)
        val identity = IdentityFullData(9, sshKeyId = fullKey)
        assertTrue(IdentityAdapters.isKeyUsedByFullData(fullKey, listOf(ProxyFullData(1, identityId = identity)), listOf(identity)))
        assertFalse(IdentityAdapters.isKeyUsedByFullData(SshKeyFullData(6), listOf(ProxyFullData(1, identityId = identity)), listOf(identity)))

        // The helpers keep the adapters of the database open when first used, so this runs in the
        // same test as the checks above.
        val db = AppDatabaseAccess.getInstance()
        db.sharedSshConfigIdentityDBAdapter.add(SharedSshConfigIdentityDBModel(12, 4))
        IdentityAdapters.deleteSharedSshIdentity(12)
        assertNull(db.sharedSshConfigIdentityDBAdapter.findItemBySharedSshConfigId(12))
        assertEquals(4L, db.sshConfigIdentityDBAdapter.findItemBySshConfigId(12).identityId)

        // A group whose SSH config shares the identity is marked in the returned selection.
        db.sharedSshConfigIdentityDBAdapter.add(SharedSshConfigIdentityDBModel(13, 5))
        val group = GroupDBModel().apply { sshConfigId = 13 }.also { db.groupDBAdapter.add(it) }
        assertEquals(listOf(group.idInDatabase), IdentityAdapters.removeIdentityFromGroupsAndHosts(5).selectedItems.map { it.idInDatabase })
    }
}
