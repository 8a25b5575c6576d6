/*
 * Tells the lists built from the vault's records when those records change: writers call
 * notifyChanged, observers re-read on each new value of changes.
 */
package app.vaults

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class VaultsDataSource private constructor() {

    private val version = MutableStateFlow(0)
    val changes: StateFlow<Int> = version.asStateFlow()

    fun notifyChanged() {
        version.update { it + 1 }
    }

    companion object {
        private val shared by lazy { VaultsDataSource() }

        @JvmStatic
        fun getInstance(): VaultsDataSource = shared
    }
}
