/*
 * The debug panel's Moxy presenter: holds what the debug commands work on (the sync service and
 * sync manager, the key-value stores, the session log, recent connection and host stores, the
 * debug flags and the setting the panel switches) and runs each command in its scope, the
 * clearing ones under clearJob. loadingFlow tells the panel while a full sync runs.
 */
package com.server.auditor.ssh.client.debug

import app.di.KeyValueRepository
import app.sessionlogs.SessionLogChunkRepository
import app.sessionlogs.SessionLogsStorageRepository
import com.server.auditor.ssh.client.app.TermiusStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import repository.LastConnectionsRepository
import repository.SessionLogsRepository
import kotlin.coroutines.EmptyCoroutineContext

class DebugPanelPresenter : MvpPresenter<DebugPanelView>() {

    private val storage = TermiusStorage.getInstance()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val insensitiveKeyValueRepository: KeyValueRepository = storage.insensitiveKeyValueRepository
    val syncService = SyncService(storage)
    val loadingFlow = MutableStateFlow(false)
    var clearJob: Job = Job(scope.coroutineContext[Job])
    val sessionLogsStorage = SessionLogsStorageRepository()
    val lastConnectionsRepository = LastConnectionsRepository()
    val sessionLogsRepository = SessionLogsRepository()
    val sessionLogChunkRepository = SessionLogChunkRepository.getOrCreate()
    val hostsRepository = app.di.AppDatabaseAccess.getInstance().hostDBAdapter
    val debugFlags = DebugFlags(insensitiveKeyValueRepository)
    val settingsStore = StoredSetting(insensitiveKeyValueRepository, "IS_TRIAL_PROMO_SHOWED")

    /** Runs a debug command; a clearing one runs under clearJob, which a full sync cancels. */
    fun run(clearing: Boolean = false, command: suspend () -> Unit) {
        if (clearing && clearJob.isCancelled) clearJob = Job(scope.coroutineContext[Job])
        scope.launch(if (clearing) clearJob else EmptyCoroutineContext) { command() }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /** The sync service's running state as the app observes it: the stored flag and the live state. */
    class SyncService(private val storage: TermiusStorage) {
        fun start() = set(true)

        fun pause() = set(false)

        private fun set(running: Boolean) {
            storage.insensitiveKeyValueRepository.edit().putBoolean("sync_in_progress", running).apply()
            storage.syncInProgressState.postValue(running)
        }
    }

    /** The debug flags, kept in the given store. */
    class DebugFlags(private val repository: KeyValueRepository) {
        fun isEnabled(): Boolean = repository.getBoolean("debug_flags_enabled", false)

        fun enable() = repository.edit().putBoolean("debug_flags_enabled", true).apply()

        fun disable() = repository.edit().putBoolean("debug_flags_enabled", false).apply()
    }

    /** One stored on/off setting. */
    class StoredSetting(private val repository: KeyValueRepository, private val key: String) {
        var isEnabled: Boolean
            get() = repository.getBoolean(key, false)
            set(value) = repository.edit().putBoolean(key, value).apply()
    }

    companion object {
        /** The panel's process-wide flag. */
        @Volatile
        private var flag = false

        val globalFlag: Boolean get() = flag

        fun setGlobalFlag(enabled: Boolean) {
            flag = enabled
        }
    }
}
