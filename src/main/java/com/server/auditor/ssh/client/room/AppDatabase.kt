/*
 * The app's second local database, for upload bookkeeping: the session-log chunk tables, opened
 * once per application.
 */
package com.server.auditor.ssh.client.room

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.sessionlogs.SessionLogUploadChunksDao

/**
 * Creates and opens the SQLite file holding session-log upload state: one table with a row per
 * chunk of a log, and one with each log's chunk count. getInstance keeps a single helper per
 * application context, and the DAO it hands out works over that helper.
 */
class AppDatabase private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "app_database.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // The composite key (log_id, chunk_index) allows one row per chunk of a log.
        db.execSQL(
            "CREATE TABLE ${SessionLogUploadChunksDao.CHUNKS}(log_id INTEGER NOT NULL, " +
                "chunk_index INTEGER NOT NULL, status TEXT NOT NULL, file_path TEXT, upload_url TEXT, " +
                "checksum TEXT, error_message TEXT, PRIMARY KEY(log_id, chunk_index))"
        )
        db.execSQL(
            "CREATE TABLE ${SessionLogUploadChunksDao.COUNTS}(log_id INTEGER PRIMARY KEY, chunk_count INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun sessionLogUploadChunksDao() = SessionLogUploadChunksDao(this)

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase = synchronized(this) {
            val app = context.applicationContext
            // The cached helper is reused only if it was built on the same application context;
            // otherwise a new one replaces it.
            instance?.takeIf { it.context === app } ?: AppDatabase(app).also { instance = it }
        }
    }
}
