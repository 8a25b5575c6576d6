/*
 * Row model carrying a tag title string, under item type 3.
 */
package app.ui.list

data class TagContainer(val tagTitle: String): ItemContainer(3)
