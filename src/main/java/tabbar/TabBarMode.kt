/*
 * How the tab bar draws itself: for a selected terminal (its palette and keyboard button) or the
 * default look for every other tab.
 */
package tabbar

enum class TabBarMode { Terminal, Default }
