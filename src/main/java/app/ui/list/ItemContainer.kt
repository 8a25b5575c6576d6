/*
 * Root of the list row models; each subclass fixes its integer type.
 */
package app.ui.list

sealed class ItemContainer(val type: Int) {
    companion object
}
