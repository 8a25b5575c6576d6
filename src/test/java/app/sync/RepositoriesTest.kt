/*
 * The repositories over the database and the upload adapters, and the update-failed marks.
 */
package app.sync

import app.di.AppDatabaseAccess
import app.sync2.DatabaseUpdateFailureMarker
import com.server.auditor.ssh.client.database.models.MultiKeyDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {

    private val access = AppDatabaseAccess.getInstance()

    @Test
    fun multiKeyUsernameIsEditedForUpload() = runBlocking {
        val repository = MultiKeyRepository(access.multiKeyDBAdapter, access.multiKeyApiAdapter)
        // isUsernameEmpty is true while no multi-key has been added.
        assertTrue(repository.isUsernameEmpty())
        // Starting from STATUS_SYNCED lets the test see setUsernameByLocalId switch the row to
        // STATUS_CHANGED.
        val key = MultiKeyDBModel().apply { name = "team"; status = SyncableModel.STATUS_SYNCED }
        access.multiKeyDBAdapter.add(key)

        // setUsernameByLocalId returns true for an existing local id and false for an id that no
        // row has, such as 999.
        assertTrue(repository.setUsernameByLocalId(key.idInDatabase, "deploy"))
        assertFalse(repository.setUsernameByLocalId(999, "x"))
        val stored = repository.findFirstNotDeleted()!!
        assertEquals("deploy", stored.username)
        assertEquals(SyncableModel.STATUS_CHANGED, stored.status)
        assertFalse(repository.isUsernameEmpty())
        // getItemsForTeam matches by the name set on the key.
        assertEquals(1, repository.getItemsForTeam("team").size)
    }

    @Test
    fun snippetsArePostedFoundByTitleAndDeletedForUpload() = runBlocking {
        val repository = SnippetRepository(access.snippetDBAdapter, access.snippetApiAdapter)
        repository.postSnippet(SnippetDBModel().apply { title = "uptime"; expression = "uptime" })
        // A null snippet adds no row, as the empty list at the end shows.
        repository.postSnippet(null)
        val snippet = repository.getSnippetByLabel("uptime")!!
        assertEquals("uptime", snippet.expression)

        // The snippet gets a server id before deleteItem; afterwards it is missing from both the
        // title lookup and the full list.
        snippet.idOnServer = 5
        access.snippetApiAdapter.deleteItem(snippet)
        assertNull(repository.getSnippetByLabel("uptime"))
        assertTrue(repository.getAllSnippets().isEmpty())
    }

    @Test
    fun allTablesMarkedAndClearedAsUpdateFailed() = runBlocking {
        // The marker is given thirteen adapters and the multi-key adapter is not one of them, so
        // its flag stays false after marking.
        val marker = DatabaseUpdateFailureMarker(
            Dispatchers.IO, access.groupDBAdapter, access.hostDBAdapter, access.sshConfigDBAdapter,
            access.telnetConfigDBAdapter, access.identityDBAdapter, access.sshKeyDBAdapter,
            access.sshCertificateDBAdapter, access.proxyDBAdapter, access.snippetPackageDBAdapter,
            access.snippetDBAdapter, access.pfRulesDBAdapter, access.tagDBAdapter, access.knownHostsDBAdapter
        )
        marker.markAllTablesAsUpdateFailed(true)
        assertTrue(access.telnetConfigDBAdapter.isTableUpdateFailed)
        assertTrue(access.knownHostsDBAdapter.isTableUpdateFailed)
        assertFalse(access.multiKeyDBAdapter.isTableUpdateFailed)
        // Passing false clears the flags that true set.
        marker.markAllTablesAsUpdateFailed(false)
        assertFalse(access.groupDBAdapter.isTableUpdateFailed)
    }
}
