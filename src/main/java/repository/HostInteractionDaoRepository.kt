/*
 * The stored last interactions with hosts, one row per host id on the server, in the app's
 * database.
 */
package repository

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.models.HostInteraction

/**
 * All reads and writes go through the given helper's databases.
 */
class HostInteractionDaoRepository(private val helper: SQLiteOpenHelper) {

    /** One stored row. */
    data class Entity(val hostId: Long, val interactedAt: String) {
        fun toHostInteraction() = HostInteraction(hostId, interactedAt)
    }

    /**
     * Only the first matching row is read; null when the host has none.
     */
    suspend fun getByHostId(hostId: Long): Entity? =
        helper.readableDatabase.query(
            TABLE, arrayOf("interacted_at"), "host_id = ?", arrayOf(hostId.toString()), null, null, null
        ).use { cursor -> if (cursor.moveToFirst()) Entity(hostId, cursor.getString(0)) else null }

    suspend fun save(hostId: Long, interactedAt: String) {
        val values = ContentValues().apply {
            put("host_id", hostId)
            put("interacted_at", interactedAt)
        }
        // With CONFLICT_REPLACE, a row that clashes with the new one on a unique constraint is
        // deleted before the insert, so saving again overwrites instead of failing.
        helper.writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    companion object {
        private const val TABLE = "host_interaction"

        /**
         * Each call builds a new repository over the app's database helper.
         */
        @JvmStatic
        fun getInstance() = HostInteractionDaoRepository(AppDatabaseAccess.getInstance().databaseHelper)
    }
}
