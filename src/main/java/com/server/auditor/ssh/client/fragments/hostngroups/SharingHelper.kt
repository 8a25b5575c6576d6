/*
 * Follows the team's sharing permission: once the edit permission on shared entities is revoked,
 * the local changes to shared rows still waiting for upload (the server would refuse them) are
 * dropped back to synced, so the next sync brings back the server's copy.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import android.content.ContentValues
import android.database.sqlite.SQLiteOpenHelper
import app.di.AppDatabaseAccess
import com.server.auditor.ssh.client.database.models.SyncableModel

class SharingHelper(
    private val helper: SQLiteOpenHelper = AppDatabaseAccess.getInstance().databaseHelper
) {
    fun onEditPermissionRevoked() {
        val values = ContentValues().apply { put("status", SyncableModel.STATUS_SYNCED) }
        SHARED_TABLES.forEach {
            helper.writableDatabase.update(it, values, "is_shared = 1 AND status != ?", arrayOf(SyncableModel.STATUS_SYNCED.toString()))
        }
    }

    companion object {
        private val SHARED_TABLES = listOf("hosts", "group_t", "identity", "ssh_key", "snippet", "port_forwarding")
    }
}
