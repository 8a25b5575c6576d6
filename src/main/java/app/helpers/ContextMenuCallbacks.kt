/*
 * Callbacks of the list context menus: told when a menu's items have been updated.
 */
package app.helpers

interface ContextMenuCallbacks {
    fun interface OnUpdatedListener {
        fun onUpdated()
    }
}
