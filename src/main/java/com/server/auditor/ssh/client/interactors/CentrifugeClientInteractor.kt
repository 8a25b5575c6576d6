/*
 * The realtime (presence) client of the team: it uses the team members' online cache, the team
 * and vault data repositories and the stored settings, and runs on its own single dispatcher.
 * No realtime server is reached here: connect and disconnect set the presence connection's state,
 * which the presence effect shows.
 */
package com.server.auditor.ssh.client.interactors

import app.di.KeyValueRepository
import app.sync.KeyValueStorage
import app.sync.SyncDataRepository
import app.sync.SyncTeamRepository
import com.server.auditor.ssh.client.repositories.team.TeamMembersOnlineCacheRepository
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class CentrifugeClientInteractor(
    private val teamMembersOnlineCache: TeamMembersOnlineCacheRepository,
    private val keyValueStorage: KeyValueStorage,
    private val syncTeamRepository: SyncTeamRepository,
    private val syncDataRepository: SyncDataRepository,
    private val keyValueRepository: KeyValueRepository,
    private val syncServiceHelper: SyncServiceHelper,
    private val dispatcher: CoroutineDispatcher,
    private val json: Json
) {
    private val connected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = connected

    suspend fun connect() = withContext(dispatcher) { connected.value = true }

    suspend fun disconnect() = withContext(dispatcher) { connected.value = false }
}
