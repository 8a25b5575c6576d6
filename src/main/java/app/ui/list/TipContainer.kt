/*
 * Row model for a hint line, type 0, with a default title.
 */
package app.ui.list

data class TipContainer(val tipTitle: String = "Create a new package by typing the name") : ItemContainer(0)
