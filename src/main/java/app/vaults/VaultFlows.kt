/*
 * Exposes host state records from VaultsRepository as a sorted flow, as raw and sorted one-shot
 * reads, and as writes that replace the stored set. Both comparators order hosts by sortKey.
 * updateHostStates reads the current states, rewrites the isActive flag on each record and saves
 * the whole list back.
 */
package app.vaults

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import model.LogFileInfo
import repository.VaultsRepository

class VaultFlows(private val vaultsDbRepository: VaultsRepository) {
    fun observeSortedHosts(): Flow<List<LogFileInfo>> {
        return vaultsDbRepository.observeHosts().map { list ->
            list.sortedWith(HostKeyComparator())
        }
    }

    fun getDefaultStates(): List<LogFileInfo> = defaultStates

    suspend fun fetchHosts(): List<LogFileInfo> = vaultsDbRepository.getHosts()

    suspend fun fetchSortedHosts(): List<LogFileInfo> =
        vaultsDbRepository.getHostStates().sortedWith(HostKeyComparatorAlt())

    suspend fun updateHosts(hostStates: List<LogFileInfo>) {
        vaultsDbRepository.saveHosts(hostStates)
    }

    /**
     * Only the matching host becomes active and all others become inactive. For example, hostId 5
     * over hosts 3 and 5 saves 3 as inactive and 5 as active. An id that matches no host leaves
     * every host inactive.
     */
    suspend fun updateHostStates(hostId: Long) {
        // Long.MIN_VALUE marks every host as active
        val shouldReset = hostId == Long.MIN_VALUE
        val updated = vaultsDbRepository.getHostStates().map { item ->
            item.copy(isActive = shouldReset || hostId == item.hostId)
        }
        vaultsDbRepository.saveHosts(updated)
    }

    companion object {
        private val defaultStates = listOf(
            VaultsRepository.defaultStateFirst(),
            VaultsRepository.defaultStateSecond()
        )
    }

    class HostKeyComparator : Comparator<LogFileInfo> {
        override fun compare(a: LogFileInfo, b: LogFileInfo): Int =
            compareValues(a.sortKey, b.sortKey)
    }

    class HostKeyComparatorAlt : Comparator<LogFileInfo> {
        override fun compare(a: LogFileInfo, b: LogFileInfo): Int =
            compareValues(a.sortKey, b.sortKey)
    }
}
