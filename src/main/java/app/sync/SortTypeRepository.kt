/*
 * The order the snippet lists use, kept in the app's key-value preferences (by title, A to Z
 * unless set otherwise).
 */
package app.sync

import com.server.auditor.ssh.client.app.TermiusStorage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SortTypeRepository {

    enum class SortType { TITLE_ASC, TITLE_DESC }

    fun observeSortType(): Flow<SortType> = flow {
        val stored = TermiusStorage.getInstance().getKeyValueRepository().getString(KEY, null)
        emit(SortType.values().firstOrNull { it.name == stored } ?: SortType.TITLE_ASC)
    }

    private companion object {
        const val KEY = "snippets_sort_type"
    }
}
