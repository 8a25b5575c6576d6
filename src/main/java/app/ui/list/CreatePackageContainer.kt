/*
 * Row model carrying a package name to show, with type 1.
 */
package app.ui.list

data class CreatePackageContainer(val packageName: String) : ItemContainer(1)
