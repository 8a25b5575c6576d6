/*
 * One entry of the hosts list's vault filter: the vault whose hosts it shows (hostId), whether it
 * is selected, and its place in the filter.
 */
package model

data class LogFileInfo(val hostId: Long, val isActive: Boolean, val sortKey: Int)
