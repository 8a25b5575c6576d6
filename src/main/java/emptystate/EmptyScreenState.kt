/*
 * What a list screen shows when it has nothing to list: nothing (Hidden), or the empty view with
 * whether it is still loading, whether its actions show, and its message.
 */
package emptystate

sealed class EmptyScreenState {
    object Hidden : EmptyScreenState()
    data class Empty(val isLoading: Boolean, val showActions: Boolean, val message: String) : EmptyScreenState()
}
