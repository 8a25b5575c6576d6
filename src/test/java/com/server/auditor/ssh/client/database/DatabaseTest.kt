/*
 * The database the app opens at start (first schema, then every patch once, in order), the
 * upgrade of an older database, and the adapters over it.
 */
package com.server.auditor.ssh.client.database

import android.content.ContentValues
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.di.AppDatabaseAccess
import app.logging.ErrorLogger
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.patches.tables.AddSharingModeToHostFieldPatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun appStartOpensThePatchedDatabase() {
        val access = AppDatabaseAccess.getInstance()
        // After app start, the stored database version equals DatabaseHelper.VERSION.
        assertEquals(DatabaseHelper.VERSION, TermiusStorage.getInstance().dbVersion)

        // The round trip checks that username and biometricKeyId survive add and read by local id.
        val identity = IdentityDBModel().apply { title = "ops"; username = "root"; biometricKeyId = 7L }
        access.identityDBAdapter.add(identity)
        val read = access.identityDBAdapter.getItemByLocalId(identity.idInDatabase)
        assertEquals("root", read.username)
        assertEquals(7L, read.biometricKeyId)

        val db = access.databaseHelper.readableDatabase
        // The query throws if the encrypted_with column is missing from package or multi_key.
        // close() releases the cursor.
        listOf("package", "multi_key").forEach { table ->
            db.rawQuery("SELECT encrypted_with FROM $table", null).close()
        }
        // After all patches, no history table exists.
        assertFalse(tableExists("history"))
    }

    @Test
    fun upgradeRunsEachPendingPatchOnceInOrder() {
        // A separate file, old.db, is created at FIRST_VERSION, so the upgrade runs apart from the
        // app's database.
        val old = DatabaseHelper(context, "old.db", DatabaseHelper.FIRST_VERSION)
        old.writableDatabase.apply {
            // A config with start_up_snippet_id -1 should come out with NULL and status
            // STATUS_CHANGED after the upgrade.
            insert("ssh_config", null, ContentValues().apply { put("start_up_snippet_id", -1); put("status", 0) })
            // The shared host is inserted first, so in _id order it is read first.
            insert("hosts", null, ContentValues().apply { put("label", "shared"); put("is_shared", 1) })
            insert("hosts", null, ContentValues().apply { put("label", "own"); put("is_shared", 0) })
        }
        old.close()

        // Reopening old.db at VERSION runs the patches still pending for it.
        val upgraded = DatabaseHelper(context, "old.db", DatabaseHelper.VERSION)
        val db = upgraded.writableDatabase
        assertEquals(DatabaseHelper.VERSION, db.version)
        db.rawQuery("SELECT start_up_snippet_id, status FROM ssh_config", null).use {
            it.moveToFirst()
            assertTrue(it.isNull(0))
            assertEquals(SyncableModel.STATUS_CHANGED, it.getInt(1))
        }
        db.rawQuery("SELECT label, encrypted_with FROM hosts ORDER BY _id", null).use {
            // The shared host gets encrypted_with -2048, and the host that is not shared keeps
            // NULL.
            it.moveToFirst(); assertEquals(-2048, it.getInt(1))
            it.moveToNext(); assertTrue(it.isNull(1))
        }
        upgraded.close()

        // A second open finds nothing pending: the CREATE TABLE patches would throw if rerun.
        DatabaseHelper(context, "old.db", DatabaseHelper.VERSION).writableDatabase.close()
    }

    @Test
    fun failedHostSharingModePatchIsLoggedAndRolledBack() {
        val db = AppDatabaseAccess.getInstance().databaseHelper.writableDatabase
        val before = ErrorLogger.recentReports().size
        // Applying this patch again to the already patched database fails. The failure adds
        // exactly one error report and leaves no transaction open.
        AddSharingModeToHostFieldPatch().apply(db, context)
        assertEquals(before + 1, ErrorLogger.recentReports().size)
        assertFalse(db.inTransaction())
    }

    @Test
    fun deletedRowsStayUntilSyncedButLeaveTheLists() {
        val access = AppDatabaseAccess.getInstance()
        val kept = IdentityDBModel().apply { title = "kept" }
        val uploaded = IdentityDBModel().apply { title = "uploaded"; idOnServer = 40 }
        val local = IdentityDBModel().apply { title = "local" }
        // postItem stores each identity. uploaded has a server id of 40, and local has none.
        listOf(kept, uploaded, local).forEach { access.identityApiAdapter.postItem(it) }

        // Deleting an identity that has a server id only marks it STATUS_DELETED, so sync can
        // still find it.
        access.identityApiAdapter.deleteItem(uploaded)
        access.identityApiAdapter.deleteItem(local)

        // The not-deleted list hides both deleted identities.
        assertEquals(listOf("kept"), access.identityDBAdapter.itemListWhichNotDeleted.map { it.title })
        assertEquals(SyncableModel.STATUS_DELETED, access.identityDBAdapter.getItemByRemoteId(40).status)
        // An identity with no server id is removed from the table, so reading it by local id gives
        // null.
        assertNull(access.identityDBAdapter.getItemByLocalId(local.idInDatabase))
    }

    /**
     * moveToFirst() is true only when sqlite_master has a table row with that name. use closes the
     * cursor.
     */
    private fun tableExists(name: String): Boolean =
        AppDatabaseAccess.getInstance().databaseHelper.readableDatabase
            .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf(name))
            .use { it.moveToFirst() }
}
