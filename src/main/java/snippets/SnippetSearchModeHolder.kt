/*
 * The snippets panel's search: off, or on with the query typed so far.
 */
package snippets

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SnippetSearchModeHolder {

    data class SearchMode(val isActive: Boolean = false, val query: String = "")

    private val mode = MutableStateFlow(SearchMode())

    fun getSearchMode(): StateFlow<SearchMode> = mode.asStateFlow()

    fun startSearch() {
        mode.value = SearchMode(isActive = true)
    }

    fun dismissSearch() {
        mode.value = SearchMode()
    }

    fun setSearchQuery(query: String) {
        mode.value = mode.value.copy(query = query)
    }
}
